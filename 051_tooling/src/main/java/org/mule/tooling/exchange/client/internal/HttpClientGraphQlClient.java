/*
 * Sends GraphQL queries as JSON over HTTP POST and returns the raw response body, or throws an
 * ExternalServiceCallException built from the failed response. A Builder gathers the URL and an
 * optional bearer token, and the constructor creates the HTTP client once through the injected
 * connection manager. Each query runs on a worker thread while a second thread watches the
 * progress monitor and aborts the request on cancellation. The response handler turns each outcome
 * into a success-flag pair, which query unpacks into either the body or a thrown exception.
 */
package org.mule.tooling.exchange.client.internal;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.mule.tooling.core.net.ConnectionManager;
import org.mule.tooling.core.utils.EclipseContextHelper;
import org.mule.tooling.exchange.client.ExternalServiceCallException;
import org.mule.tooling.exchange.client.GraphQlClient;

public class HttpClientGraphQlClient implements GraphQlClient {

  private static final String KEY_QUERY = "query";
  private static final String KEY_VARIABLES = "variables";
  /**
   * Single quotes are doubled because MessageFormat treats a lone quote as an escape. Placeholder
   * 0 is the URL and placeholder 1 is the reason phrase.
   */
  private static final String SEARCH_FAILURE_MSG = "Failed query at URL ''{0}''. Response: ''{1}''";

  private final String url;
  private final HttpClient client;
  /**
   * Empty when no token was given, in which case requests carry no Authorization header.
   */
  private final Optional<String> accessToken;

  public static class Builder {

    /**
     * Filled by injection rather than by a with-method, and build passes it on unchanged.
     */
    @Inject
    private ConnectionManager connectionManager;
    private String url;
    private String accessToken;

    public static Builder create() {
      return EclipseContextHelper.createFromStudioContext(Builder.class);
    }

    public Builder withUrl(String url) {
      this.url = url;
      return this;
    }

    public Builder withAccessToken(String accessToken) {
      this.accessToken = accessToken;
      return this;
    }

    public Builder withAccessToken(Optional<String> accessToken) {
      this.accessToken = accessToken.orElse(null);
      return this;
    }

    public HttpClientGraphQlClient build() {
      return new HttpClientGraphQlClient(connectionManager, url, Optional.ofNullable(accessToken));
    }
  }

  /**
   * The URL must be set before build, because the client is created here from it; a malformed URL
   * fails with IllegalArgumentException.
   */
  private HttpClientGraphQlClient(ConnectionManager connectionManager, String url, Optional<String> accessToken) {
    this.url = url;
    this.accessToken = accessToken;
    client = createClient(connectionManager);
  }

  protected CloseableHttpClient createClient(ConnectionManager connectionManager) {
    try {
      return connectionManager.createApacheClientForUri(new URI(url));
    } catch (URISyntaxException e) {
      throw new IllegalArgumentException("Invalid URL for creating GraphQL client: " + url, e);
    }
  }

  private String getJsonRequest(String graphqlQueryString) {
    JsonObject jsonObject = new JsonObject();
    JsonObject variables = new JsonObject();
    // The variables object is always empty and is sent as its serialized text, not as a nested
    // object; e.g. query q produces {"variables":"{}","query":"q"}.
    jsonObject.add(KEY_VARIABLES, new JsonPrimitive(variables.toString()));
    jsonObject.add(KEY_QUERY, new JsonPrimitive(graphqlQueryString));
    return jsonObject.toString();
  }

  /**
   * Runs with a fresh NullProgressMonitor, and an InterruptedException from the call is rethrown
   * wrapped in an unchecked RuntimeException.
   */
  @Override
  public String query(String query) throws ExternalServiceCallException {
    try {
      return query(query, new NullProgressMonitor());
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public String query(String query, IProgressMonitor monitor) throws ExternalServiceCallException, InterruptedException {
    HttpUriRequest request = requestBuild(query);
    // The handler does not throw for HTTP errors; it returns false together with the exception to
    // raise. Failures therefore travel as values out of the worker thread and are rethrown on the
    // calling thread below.
    Pair<Boolean, Object> result = executeInterruptible(client, request, monitor, httpResponse -> readResponse(query, httpResponse));
    Boolean success = result.getKey();
    if (!success) {
      Throwable responseAsException = (Throwable) result.getValue();
      throwException(responseAsException);
    }
    String successPayload = (String) result.getValue();
    return successPayload;
  }

  private HttpUriRequest requestBuild(String query) {
    RequestBuilder requestBuilder = RequestBuilder.post()
        .setUri(url)
        .setEntity(new StringEntity(getJsonRequest(query), ContentType.APPLICATION_JSON));
    if (accessToken.isPresent()) {
      requestBuilder.setHeader("Authorization", "Bearer " + accessToken.get());
    }
    return requestBuilder.build();
  }

  /**
   * Every branch throws. The failure value is an ExternalServiceCallException from getException or
   * a RuntimeException caught in readResponse, and each is rethrown as it is.
   */
  private void throwException(Throwable exception) throws ExternalServiceCallException {
    if (exception instanceof ExternalServiceCallException) {
      throw (ExternalServiceCallException) exception;
    }
    if (exception instanceof Error) {
      throw (Error) exception;
    }
    throw (RuntimeException) exception;  // in any other case, an Exception can only be a RuntimeException
  }

  private Pair<Boolean, Object> readResponse(String queryExecuted, HttpResponse responseToRead) {
    try {
      final StatusLine statusLine = responseToRead.getStatusLine();
      final int statusCode = statusLine.getStatusCode();
      // Any 2xx code counts as success, and the body becomes the payload. For a code unknown to
      // Response.Status, fromStatusCode returns null, and the resulting NullPointerException is
      // caught below and returned as a failure.
      if (Response.Status.fromStatusCode(statusCode).getFamily() == Response.Status.Family.SUCCESSFUL) {
        return Pair.of(true, toString(responseToRead));
      } else {
        return Pair.of(false, getException(queryExecuted, responseToRead, statusLine));
      }
    } catch (RuntimeException e) {
      return Pair.of(false, e);
    }
  }

  private String toString(HttpResponse response) {
    try {
      return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
    } catch (IllegalStateException | IOException e) {
      // A body that cannot be read yields the exception message instead, so building an error does
      // not itself fail on the body.
      return e.getMessage();
    }
  }

  private ExternalServiceCallException getException(String query, HttpResponse response, StatusLine clientResponseStatus) {
    String responseBody = toString(response);
    ExternalServiceCallException exception;
    try {
      // The body is parsed as a JSON map for the exception. For example, a 400 response with
      // reason Bad Request gives the message Failed query at URL 'u'. Response: 'Bad Request'.
      Map<String, Object> responseMap = new Gson().fromJson(responseBody, HashMap.class);
      exception = ExternalServiceCallException.create(MessageFormat.format(SEARCH_FAILURE_MSG, url, clientResponseStatus.getReasonPhrase()),
                                                      responseMap, query, responseBody);
    } catch (JsonSyntaxException e) {
      // A non-JSON body still yields an exception, with a fixed message and no response map.
      exception = ExternalServiceCallException.create("Received malformed query response.", null, query, responseBody);
    }
    // Set on both paths, so callers can inspect the HTTP status however the body parsed.
    exception.setStatusCode(clientResponseStatus.getStatusCode());
    exception.setReasonPhrase(clientResponseStatus.getReasonPhrase());
    return exception;
  }

  /**
   * Executes the <code>request</code> in a <code>client</code> in a way that is interruptible from a
   * <code>monitor</code>
   *
   * @param client          to execute the request
   * @param request         the request to execute
   * @param monitor         progress monitor for detecting interruptions
   * @param responseHandler to handle the responses
   * @return the response of the request as handled by <code>responseHandler</code>
   * @throws ExternalServiceCallException if the request could not be completed for whatever reason
   * @throws InterruptedException if the monitor was canceled or the request was interrupted
   */
  private static <T> T executeInterruptible(HttpClient client, HttpUriRequest request, IProgressMonitor monitor,
                                            ResponseHandler<T> responseHandler)
      throws ExternalServiceCallException, InterruptedException {
    // A random number from 1 to 9999 makes the thread names of concurrent calls likely to differ,
    // since each call creates its own pool.
    String threadNameFormat =
        HttpClientGraphQlClient.class.getSimpleName() + "-" + RandomUtils.nextInt(1, 10000) + "-%d";
    ExecutorService executor = Executors.newFixedThreadPool(2,
                                                            new ThreadFactoryBuilder()
                                                                .setNameFormat(threadNameFormat)
                                                                .build());
    try {
      Future<T> future = executor.submit(() -> client.execute(request, responseHandler));
      executor.submit(() -> {
        // Polls every 400 ms until the request finishes or the monitor is canceled. An interrupt
        // during the sleep is treated as a cancellation.
        while (!monitor.isCanceled() && !future.isDone()) {
          try {
            Thread.sleep(400);
          } catch (InterruptedException e) {
            monitor.setCanceled(true);
          }
        }
        if (monitor.isCanceled()) {
          // Aborting makes the blocked execute call fail, so future.get throws, and the catch
          // below reports an InterruptedException because the monitor is canceled.
          request.abort();
        }
      });
      return future.get();
    } catch (ExecutionException e) {
      Throwable cause = e.getCause();
      // Cancellation is checked first, so any failure after a cancel is reported as an
      // interruption rather than a service error.
      if (monitor.isCanceled() || cause instanceof InterruptedIOException) {
        throw new InterruptedException();
      } else if (cause instanceof ClientProtocolException) {
        // Keeps the message of a protocol exception, minus the UnknownHostException class prefix.
        String newMsg = getHostFromException((ClientProtocolException) cause);
        throw new ExternalServiceCallException(newMsg, cause);
      } else if (cause instanceof UnknownHostException) {
        throw new ExternalServiceCallException("An error was found while searching in exchange. Please make sure that your Internet connection is working properly.",
                                               cause);
      } else {
        throw new ExternalServiceCallException("Unexpected error", cause);
      }
    } finally {
      // Interrupts both threads and releases the pool on every exit, including success.
      executor.shutdownNow();
    }
  }

  private static String getHostFromException(ClientProtocolException e) {
    // Example: the message java.net.UnknownHostException: somehost becomes somehost; other
    // messages pass through unchanged.
    return e.getMessage().replaceAll("java\\.net\\.UnknownHostException: ", "");
  }
}
