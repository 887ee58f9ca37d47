/*
 * Runs the connector end to end against a DataCloudServer that is started once for the class,
 * using a key store from test resources. Each JWT test builds a JwtBearerFlowConnectionProvider
 * whose signing key and TLS context both come from that store, connects, and drives operations
 * through Answer. Answer turns the runtime's asynchronous callback into a future the test can wait
 * on. The webhook test runs a WebhookSource on its own listener and posts signed and forged
 * requests to it with the JDK HttpClient. Fields the runtime would inject are assigned with set.
 */
package com.garletia.connectors.sdc;

import static com.garletia.connectors.sdc.RuntimeWiring.defaults;
import static com.garletia.connectors.sdc.RuntimeWiring.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.connection.OptionalTlsParameterGroup;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.error.RestError;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.EntityRequestParameters;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.NonEntityRequestParameters;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.StreamingType;
import com.garletia.connectors.sdc.api.custom.WebhookSourceSigningAlgorithmEnum;
import com.garletia.connectors.sdc.internal.config.SalesforceDataCloudConfiguration;
import com.garletia.connectors.sdc.internal.config.WebhookSourceConfig;
import com.garletia.connectors.sdc.internal.connection.provider.custom.JwtBearerFlowConnectionProvider;
import com.garletia.connectors.sdc.internal.connection.provider.custom.WebhookSourceConnectionProvider;
import com.garletia.connectors.sdc.internal.operation.GetMetaOperation;
import com.garletia.connectors.sdc.internal.operation.InsertObjectsOperation;
import com.garletia.connectors.sdc.internal.operation.QueryOperation;
import com.garletia.connectors.sdc.internal.source.custom.WebhookSource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import loopback.datacloud.DataCloudServer;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.source.SourceCallback;
import org.mule.runtime.extension.api.runtime.source.SourceCallbackContext;
import org.mule.runtime.http.api.server.HttpServer;
import org.mule.service.http.impl.service.JdkHttpService;
import org.mule.service.http.impl.tls.KeyStoreTlsContextFactory;

class DataCloudConnectorTest {

  /**
   * Shared by every test, which all rely on the connected app and user registered in startServer.
   */
  private static DataCloudServer server;
  private static Path keyStore;

  @BeforeAll
  static void startServer() throws Exception {
    // The same store serves as the server's TLS key store and as the source of the certificate
    // registered for the connected app, so the key the provider signs with matches what the server
    // checks.
    keyStore = Paths.get(DataCloudConnectorTest.class.getResource("/loopback.jks").toURI());
    server = new DataCloudServer(keyStore, "changeit");
    KeyStore store = KeyStore.getInstance("JKS");
    try (InputStream in = Files.newInputStream(keyStore)) {
      store.load(in, "changeit".toCharArray());
    }
    // Registers the consumer key with the certificate under alias loopback, the alias jwtProvider
    // signs with.
    server.addConnectedApp("consumer-key", store.getCertificate("loopback"), "consumer-secret");
    // Only this user is known, which is why the refusal test uses a different subject.
    server.addUser("analyst@example.com", "pw");
  }

  @AfterAll
  static void stopServer() {
    // Runs once after all tests, so the server outlives every provider disposed in the tests.
    server.close();
  }

  /**
   * Builds a provider for the given JWT subject, with audience set to the server's URL. defaults
   * is applied and initialise called here, before any test calls connect.
   */
  private static JwtBearerFlowConnectionProvider jwtProvider(String subject) throws Exception {
    OptionalTlsParameterGroup tls = new OptionalTlsParameterGroup();
    set(tls, "tlsContext", new KeyStoreTlsContextFactory(keyStore.toString(), "changeit", "JKS"));
    JwtBearerFlowConnectionProvider provider = new JwtBearerFlowConnectionProvider();
    set(provider, "consumerKey", "consumer-key");
    set(provider, "keyStorePath", keyStore.toString());
    set(provider, "storePassword", "changeit");
    set(provider, "keyAlias", "loopback");
    set(provider, "subject", subject);
    set(provider, "audienceUrl", server.getUrl());
    set(provider, "tlsConfig", tls);
    set(provider, "configName", "sdc");
    set(provider, "httpService", new JdkHttpService());
    defaults(provider);
    provider.initialise();
    return provider;
  }

  /**
   * A timeout of 10 SECONDS comes to 10000 ms. RestRequestBuilder.setBody treats AUTO like NEVER
   * and reads the body into bytes.
   */
  private static ConfigurationOverrides overrides() {
    ConfigurationOverrides overrides = new ConfigurationOverrides();
    set(overrides, "responseTimeout", 10);
    set(overrides, "responseTimeoutUnit", TimeUnit.SECONDS);
    set(overrides, "streamingType", StreamingType.AUTO);
    return overrides;
  }

  /**
   * Wraps a string as a UTF-8 stream inside a TypedValue, the body form the operations take.
   */
  private static TypedValue<InputStream> json(String body) {
    return TypedValue.of(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
  }

  /** The completion callback the runtime hands an asynchronous operation. */
  private static final class Answer implements CompletionCallback<InputStream, HttpResponseAttributes> {

    /**
     * Completed by whichever callback method the operation calls. Tests read it with a 10 second
     * timeout, so a missing answer fails the test instead of hanging it.
     */
    final CompletableFuture<Result<InputStream, HttpResponseAttributes>> future = new CompletableFuture<>();

    @Override
    public void success(Result<InputStream, HttpResponseAttributes> result) {
      future.complete(result);
    }

    @Override
    public void error(Throwable e) {
      future.completeExceptionally(e);
    }

    /**
     * Waits for success and parses the whole output stream as one JSON object. A failure instead
     * surfaces as ExecutionException.
     */
    JSONObject body() throws Exception {
      return new JSONObject(new String(future.get(10, TimeUnit.SECONDS).getOutput().readAllBytes(), StandardCharsets.UTF_8));
    }
  }

  @Test
  void jwtLoginThenIngestQueryAndMetadata() throws Exception {
    JwtBearerFlowConnectionProvider provider = jwtProvider("analyst@example.com");
    try {
      RestConnection connection = provider.connect();
      // The connection's base URI is expected to be the server's own host and port over https.
      assertEquals("https://" + server.getHostAndPort(), connection.getBaseUri());
      RestConfiguration config = new SalesforceDataCloudConfiguration();

      Answer inserted = new Answer();
      // Inserts two rows with fields id, name and km into object runners of source
      // Loopback_Source.
      new InsertObjectsOperation().insertObjects(config, connection, "Loopback_Source", "runners",
                                                 json("{\"data\":[{\"id\":\"1\",\"name\":\"Ann\",\"km\":42},"
                                                     + "{\"id\":\"2\",\"name\":\"Bo\",\"km\":10}]}"),
                                                 new EntityRequestParameters(), overrides(), null, inserted);
      // Only the status is checked, 202 from the attributes. The output is not read.
      assertEquals(202, inserted.future.get(10, TimeUnit.SECONDS).getAttributes().get().getStatusCode());

      Answer queried = new Answer();
      new QueryOperation().query(config, connection, json("{\"sql\":\"SELECT name FROM runners\"}"),
                                 new EntityRequestParameters(), overrides(), null, queried);
      // The query must see both inserted rows, with Ann as row 0.
      JSONObject rows = queried.body();
      assertEquals(2, rows.getInt("rowCount"));
      assertEquals("Ann", rows.getJSONArray("data").getJSONObject(0).getString("name"));

      Answer metadata = new Answer();
      new GetMetaOperation().getMeta(config, connection, "runners", new NonEntityRequestParameters(), overrides(), null,
                                     metadata);
      // Collects the name of each field in the first metadata entry and expects exactly the three
      // keys the inserted rows had. A set makes their order irrelevant.
      assertEquals(java.util.Set.of("id", "name", "km"), metadata.body().getJSONArray("metadata").getJSONObject(0)
          .getJSONArray("fields").toList().stream().map(f -> ((java.util.Map<?, ?>) f).get("name"))
          .collect(java.util.stream.Collectors.toSet()));
    } finally {
      // Disposed in finally so a failed assertion still releases the provider.
      provider.dispose();
    }
  }

  @Test
  void unknownSubjectIsRefusedAsUnauthorized() throws Exception {
    JwtBearerFlowConnectionProvider provider = jwtProvider("stranger@example.com");
    try {
      // connect must throw rather than return a connection, and the exception must carry the
      // UNAUTHORIZED type.
      ModuleException refused = assertThrows(ModuleException.class, provider::connect);
      assertEquals(RestError.UNAUTHORIZED, refused.getType());
    } finally {
      provider.dispose();
    }
  }

  @Test
  void unknownObjectQueryEndsInBadRequest() throws Exception {
    JwtBearerFlowConnectionProvider provider = jwtProvider("analyst@example.com");
    try {
      Answer queried = new Answer();
      // The request goes out but fails on the server. The error arrives through the callback, not
      // as an exception thrown here.
      new QueryOperation().query(new SalesforceDataCloudConfiguration(), provider.connect(),
                                 json("{\"sql\":\"SELECT name FROM nowhere\"}"), new EntityRequestParameters(), overrides(),
                                 null, queried);
      // future.get wraps what error received in ExecutionException, so getCause is the exception
      // the operation reported.
      ExecutionException failed = assertThrows(ExecutionException.class, () -> queried.future.get(10, TimeUnit.SECONDS));
      assertEquals(RestError.BAD_REQUEST, ((ModuleException) failed.getCause()).getType());
    } finally {
      provider.dispose();
    }
  }

  @Test
  void webhookListensUnderBasePathAndPassesOnlySignedBodies() throws Exception {
    int port;
    // Port 0 asks the operating system for a free port. The socket is closed so the listener can
    // bind that port.
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    WebhookSourceConnectionProvider listener = new WebhookSourceConnectionProvider();
    set(listener, "host", "127.0.0.1");
    set(listener, "port", port);
    set(listener, "httpService", new JdkHttpService());
    // basePath /sdc/ and path /events combine into /sdc/events, the URI posted to below.
    WebhookSource source = new WebhookSource();
    set(source, "config", set(new WebhookSourceConfig(), "basePath", "/sdc/"));
    set(source, "serverProvider", (ConnectionProvider<HttpServer>) listener);
    set(source, "path", "/events");
    set(source, "signingKey", "top-secret");
    set(source, "signingAlgorithm", WebhookSourceSigningAlgorithmEnum.HmacSHA256);
    // A CopyOnWriteArrayList, since handle may run on a different thread from the test's.
    List<String> received = new CopyOnWriteArrayList<>();
    // onStart opens the listener and registers this callback. Each body the source accepts reaches
    // handle.
    source.onStart(new SourceCallback<String, Void>() {

      @Override
      public void handle(Result<String, Void> result) {
        received.add(result.getOutput());
      }

      @Override
      public void handle(Result<String, Void> result, SourceCallbackContext context) {
        handle(result);
      }

      @Override
      public SourceCallbackContext createContext() {
        return null;
      }
    });
    try {
      String body = "{\"event\":\"runner-updated\"}";
      // Signs the exact body bytes with HMAC-SHA256 under the configured key. The Base64 form of
      // the result is what goes in x-signature.
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec("top-secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      String signature = Base64.getEncoder().encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)));
      HttpClient client = HttpClient.newHttpClient();
      URI uri = URI.create("http://127.0.0.1:" + port + "/sdc/events");
      // A correctly signed post is answered 201.
      assertEquals(201, client.send(HttpRequest.newBuilder(uri).header("x-signature", signature)
          .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                                    HttpResponse.BodyHandlers.discarding()).statusCode());
      // A wrong signature gets 401 and, as the next assertion shows, never reaches the callback.
      assertEquals(401, client.send(HttpRequest.newBuilder(uri).header("x-signature", "forged")
          .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.discarding()).statusCode());
      // Only the signed body arrived, and only once.
      assertEquals(List.of(body), received);
    } finally {
      // onStop in finally closes the listener even when an assertion fails, freeing the port.
      source.onStop();
    }
  }
}
