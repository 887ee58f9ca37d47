/*
 * Each public method makes one request through call. call opens an HttpURLConnection, sends the
 * token and an optional body, and returns the raw answer bytes or throws. write and read convert
 * between the models and JSON with one shared mapper, configured in the constructor.
 * connectWithDomain returns an inner DomainConnection bound to one encoded application path, and
 * reads the application once so that an error answer for the domain surfaces right there. Deploy
 * and status changes post a request and then poll the application's status until it matches or the
 * wait time runs out; running out is not reported as an error.
 */
package com.garletia.cloudhub.client;

import com.garletia.ch.rest.model.Account;
import com.garletia.ch.rest.model.Application;
import com.garletia.ch.rest.model.ApplicationStatusChange;
import com.garletia.ch.rest.model.ApplicationUpdateInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.type.TypeReference;

/**
 * The CloudHub REST API at a base URL (for example https://anypoint.garletia.com/cloudhub), called with the signed-in
 * user's token as a bearer: {url}/api/applications (list, create), /api/applications/domains/{domain} (availability),
 * /api/applications/{domain} (read, update), /deploy (archive upload), /status (start or stop), /api/account and
 * /api/mule-versions. An answer of 400 or above is thrown as a CloudHubException with its status.
 */
public class CloudHubConnectionImpl implements CloudHubConnectionI {

  private static final String JSON = "application/json";

  private final String url;
  private final String token;
  private final boolean debug;
  private final ObjectMapper mapper = new ObjectMapper();

  /**
   * @param debug when true, each request and its status are printed to standard out
   */
  public CloudHubConnectionImpl(String url, String token, boolean debug) {
    // Every path below starts with a slash, so one trailing slash is stripped: a base ending in /
    // plus /api/account would otherwise hold a double slash. Only one slash is removed.
    this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    this.token = token;
    this.debug = debug;
    // Answers may carry fields the models lack. Without this setting Jackson would fail on them,
    // and read would report an unexpected answer.
    mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    // Null fields are left out of request bodies, so an Application with no status sends no status
    // key.
    mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
  }

  @Override
  public boolean isDomainAvailable(String domain) {
    // The domain is encoded as a single path segment, so spaces or slashes in it cannot change the
    // path.
    JsonNode answer = read(call("GET", "/api/applications/domains/" + encode(domain), null, null), JsonNode.class);
    // path never returns null. A missing available field gives a missing node, whose boolean value
    // is false.
    return answer.path("available").getBooleanValue();
  }

  @Override
  public Application createApplication(Application application) {
    return read(call("POST", "/api/applications", JSON, write(application)), Application.class);
  }

  @Override
  public Collection<Application> retrieveApplications() {
    // The TypeReference keeps the element type of the List, so Jackson builds Application objects
    // rather than maps.
    return read(call("GET", "/api/applications", null, null), new TypeReference<List<Application>>() {});
  }

  @Override
  public Account retrieveAccount() {
    return read(call("GET", "/api/account", null, null), Account.class);
  }

  @Override
  public List<String> getSupportedMuleVersions() {
    return read(call("GET", "/api/mule-versions", null, null), new TypeReference<List<String>>() {});
  }

  @Override
  public CloudHubDomainConnectionI connectWithDomain(String domain) {
    DomainConnection connection = new DomainConnection("/api/applications/" + encode(domain));
    // The answer is discarded. The read is there so that an error status for this domain throws
    // from call before any connection is handed out.
    connection.retrieveApplication();
    return connection;
  }

  /**
   * Shares the outer url, token, mapper and helpers. path is relative to the base URL.
   */
  private class DomainConnection implements CloudHubDomainConnectionI {

    private final String path;

    DomainConnection(String path) {
      this.path = path;
    }

    @Override
    public Application retrieveApplication() {
      return read(call("GET", path, null, null), Application.class);
    }

    @Override
    public void deployApplication(File zipFile, long maxWaitTime) {
      try {
        // The whole archive is loaded into memory and sent as a single request body.
        call("POST", path + "/deploy", "application/octet-stream", Files.readAllBytes(zipFile.toPath()));
      } catch (IOException e) {
        throw new CloudHubException("Could not read " + zipFile.getName(), e);
      }
      // Returns once the status reads DEPLOYED or maxWaitTime milliseconds have passed, without
      // telling which.
      waitFor("DEPLOYED", maxWaitTime);
    }

    @Override
    public Application updateApplication(ApplicationUpdateInfo updateInfo) {
      return read(call("PUT", path, JSON, write(updateInfo)), Application.class);
    }

    @Override
    public void updateApplicationStatus(ApplicationStatusChange statusChange, long maxWaitTime) {
      call("POST", path + "/status", JSON, write(statusChange));
      // START waits for STARTED; STOP, the only other value, waits for UNDEPLOYED.
      waitFor(statusChange.getStatus() == ApplicationStatusChange.DesiredApplicationStatus.START ? "STARTED"
          : "UNDEPLOYED", maxWaitTime);
    }

    private void waitFor(String status, long maxWaitTime) {
      long end = System.currentTimeMillis() + maxWaitTime;
      // The status is read before the first sleep, so an application already in the wanted state
      // costs one GET. Each further round costs one more GET.
      while (System.currentTimeMillis() < end && !status.equals(retrieveApplication().getStatus())) {
        try {
          // Sleeps one second per round, or maxWaitTime when that is shorter. With 3000 ms the
          // status is read about three or four times. A zero or negative maxWaitTime fails the
          // loop test at once, so it never sleeps.
          Thread.sleep(Math.min(1000, maxWaitTime));
        } catch (InterruptedException e) {
          // Restores the interrupt flag for the caller and stops waiting without an error.
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
  }

  private byte[] call(String method, String path, String contentType, byte[] body) {
    try {
      // Opens a new connection for each request. A malformed base URL fails here as an
      // IOException.
      HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
      connection.setRequestMethod(method);
      connection.setRequestProperty("Authorization", "Bearer " + token);
      connection.setRequestProperty("Accept", JSON);
      // Output is enabled only when there is a body, so GET requests send no content; contentType
      // matters only in that case.
      if (body != null) {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = connection.getOutputStream()) {
          out.write(body);
        }
      }
      // Sends the request if that has not happened yet and waits for the status line.
      int status = connection.getResponseCode();
      if (debug) {
        System.out.println(method + " " + url + path + " -> " + status);
      }
      // HttpURLConnection throws from getInputStream for error statuses, so the error stream is
      // read instead. That stream may be null, which readAll turns into zero bytes.
      InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
      byte[] answer = readAll(in);
      if (status >= 400) {
        // The status, such as "404", travels with the exception as its second argument.
        throw new CloudHubException(message(method, path, status, answer), String.valueOf(status));
      }
      return answer;
    } catch (IOException e) {
      // Connection and stream failures also become CloudHubException, with the original as cause.
      throw new CloudHubException("Could not reach CloudHub at " + url + ": " + e.getMessage(), e);
    }
  }

  /** The service's own message when its answer carries one. */
  private String message(String method, String path, int status, byte[] answer) {
    try {
      // findValue searches the whole tree, so a message field nested deeper in the answer is also
      // found; the first match wins.
      JsonNode message = mapper.readTree(new String(answer, "UTF-8")).findValue("message");
      if (message != null) {
        return message.getTextValue();
      }
    } catch (IOException | RuntimeException e) {
      // not JSON: the status says it
    }
    // Used for empty bodies, non-JSON text and JSON without a message. For example: "GET
    // /api/account failed with status 401".
    return method + " " + path + " failed with status " + status;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    // A null stream reads as no bytes.
    if (in == null) {
      return new byte[0];
    }
    try (InputStream stream = in) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      // Stops at end of stream (-1). With the 8192-byte buffer, read never returns 0 otherwise.
      for (int n; (n = stream.read(buffer)) > 0;) {
        out.write(buffer, 0, n);
      }
      return out.toByteArray();
    }
  }

  /**
   * Uses the shared mapper, so the NON_NULL rule applies to every request body.
   */
  private byte[] write(Object value) {
    try {
      return mapper.writeValueAsBytes(value);
    } catch (IOException e) {
      throw new CloudHubException("Could not write the request", e);
    }
  }

  /**
   * Any parse failure, including an answer of the wrong shape, becomes a CloudHubException.
   */
  private <T> T read(byte[] answer, Class<T> type) {
    try {
      return mapper.readValue(answer, type);
    } catch (IOException e) {
      throw new CloudHubException("Unexpected answer from CloudHub", e);
    }
  }

  private <T> T read(byte[] answer, TypeReference<T> type) {
    try {
      return mapper.readValue(answer, 0, answer.length, type);
    } catch (IOException e) {
      throw new CloudHubException("Unexpected answer from CloudHub", e);
    }
  }

  private static String encode(String segment) {
    try {
      // URLEncoder uses form encoding, which writes a space as +. Replacing + with %20 gives path
      // encoding: "my app" becomes my%20app. A literal plus has already become %2B, so it is
      // untouched.
      return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
    } catch (IOException e) {
      // Every JVM supports UTF-8, so this branch cannot be reached.
      throw new IllegalStateException(e);
    }
  }
}
