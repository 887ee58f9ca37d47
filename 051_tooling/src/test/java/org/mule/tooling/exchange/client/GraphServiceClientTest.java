/*
 * Runs the asset-search GraphQL client against an in-process HttpServer on loopback. Before each
 * call, a test sets the JSON answer; the server handler records the posted query text and the
 * Authorization header, then replies with that answer. The client() helper injects a connection
 * manager without proxy lookup by reflection and points the client at the server's random port. A
 * BeforeAll hook gives the utilities plug-in an event bus, because the client class registers a
 * listener on it when it is loaded.
 */
package org.mule.tooling.exchange.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.ws.rs.client.Client;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.glassfish.jersey.client.ClientConfig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.tooling.core.net.ConnectionManager;
import org.mule.tooling.core.net.ProxyData;
import org.mule.tooling.exchange.ExchangeAsset;
import org.mule.tooling.exchange.client.GraphServiceClient.AssetType;
import org.mule.tooling.exchange.client.internal.ExchangeSchema;
import org.mule.tooling.exchange.client.internal.HttpClientGraphQlClient;
import org.mule.tooling.utils.UtilsPlugin;
import org.mule.tooling.utils.eventbus.EventBus;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

/**
 * The Exchange GraphQL client against a graph service on loopback: the query text it posts (with the bearer
 * token) and how it reads the answers and the errors.
 */
class GraphServiceClientTest {

  /**
   * A new server is created before each test and stopped after it.
   */
  private HttpServer server;
  /**
   * The fields below are written on the server's handler thread and read on the test thread, so
   * they are volatile.
   */
  private volatile String answer;
  private volatile String postedQuery;
  private volatile String authorization;

  /**
   * GraphServiceClient registers a proxy listener on the studio's event bus when it is loaded: outside the
   * platform the utilities plug-in is not started, so the test gives it an instance and a plain bus.
   */
  @BeforeAll
  static void eventBus() throws Exception {
    // This runs only when no bus is present, so a bus that is already set is left alone.
    if (UtilsPlugin.getEventBus() == null) {
      // The private static singleton field is set by reflection, since the plug-in is never
      // started outside the platform.
      Field instance = UtilsPlugin.class.getDeclaredField("instance");
      instance.setAccessible(true);
      UtilsPlugin plugin = new UtilsPlugin();
      Field bus = UtilsPlugin.class.getDeclaredField("eventBus");
      bus.setAccessible(true);
      // The bus goes into the new plug-in before the plug-in is published as the instance, so
      // getEventBus never sees it half set up.
      bus.set(plugin, new EventBus());
      instance.set(null, plugin);
    }
  }

  @BeforeEach
  void start() throws IOException {
    // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/graph/api/v2/graphql", exchange -> {
      // The request body is parsed as a JSON object, and its "query" member holds the GraphQL text
      // the client posted.
      JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
          .getAsJsonObject();
      postedQuery = request.get("query").getAsString();
      authorization = exchange.getRequestHeaders().getFirst("Authorization");
      // The answer is read when the request arrives, so each test sets it before calling search.
      byte[] body = answer.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Content-Type", "application/json");
      // The response length is the exact byte count of the body.
      exchange.sendResponseHeaders(200, body.length);
      // Closing the response stream completes the exchange.
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
  }

  @AfterEach
  void stop() {
    // Stops the server at once, without waiting for open exchanges.
    server.stop(0);
  }

  private GraphServiceClient client() throws Exception {
    HttpClientGraphQlClient.Builder builder = new HttpClientGraphQlClient.Builder();
    Field field = HttpClientGraphQlClient.Builder.class.getDeclaredField("connectionManager");
    field.setAccessible(true);
    // Replaces the builder's connection manager so that requests use a plain Apache client with no
    // proxy.
    field.set(builder, new PlainConnectionManager());
    // The real port is taken from the bound server address.
    String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/graph/api/v2/graphql";
    // The token "t0ken" is sent as the header "Bearer t0ken", which the first test asserts.
    return new GraphServiceClient(builder.withUrl(url).withAccessToken("t0ken").build());
  }

  @Test
  void aSearchPostsTheAssetsQueryAndReadsTheAssets() throws Exception {
    // The answer holds a single extension asset that carries a Java 17 attribute.
    answer = "{\"data\":{\"assets\":[{\"name\":\"HTTP Connector\",\"type\":\"extension\",\"assetId\":\"mule-http-connector\","
        + "\"groupId\":\"org.mule.connectors\",\"version\":\"1.9.0\",\"description\":\"HTTP\",\"organizationId\":\"o-1\","
        + "\"status\":\"published\",\"labels\":[\"http\"],\"attributes\":[{\"key\":\"is-java-17-supported\",\"value\":\"true\"}]}]}}";

    // filterBySupportedJVM("17.0.1") shows up in the query as the attribute key
    // is-java-17-supported with value "true". The query also carries offset 0, limit 250 and
    // latestVersionsOnly true, which the builder adds without being asked.
    GraphServiceResponse<ExchangeAsset> response = client().search(GraphServiceQueryBuilder.create().withSearchTerm("http")
        .withAssetTypes(AssetType.EXTENSION).filterBySupportedJVM("17.0.1").build(), Optional.empty());

    assertEquals("Bearer t0ken", authorization);
    assertEquals("{assets(types:[\"extension\"],searchTerm:\"http\",offset:0,limit:250,latestVersionsOnly:true,"
        + "attributes:[{key:\"is-java-17-supported\",value:\"true\"}]){name,type,assetId,groupId,version,description,"
        + "organizationId,status,labels,attributes{key,value}}}", postedQuery);
    List<ExchangeAsset> assets = response.getElements();
    assertFalse(response.hasMoreElements());
    assertEquals(1, assets.size());
    ExchangeAsset asset = assets.get(0);
    // The artifact id is read from the answer's assetId, which gives
    // org.mule.connectors:mule-http-connector:1.9.0.
    assertEquals("org.mule.connectors:mule-http-connector:1.9.0", asset.getGroupId() + ":" + asset.getArtifactId() + ":" + asset.getVersion());
    assertEquals(List.of("http"), asset.getLabels());
    assertEquals("true", asset.getAttributes().get(0).getValue());
  }

  @Test
  void coordinatesAskForTheAssetWithItsOtherVersionsAndCustomFields() throws Exception {
    // The answer holds version 2.0.0 of the asset, with version 1.0.0 marked deprecated among its
    // otherVersions.
    answer = "{\"data\":{\"asset\":{\"name\":\"Orders API\",\"type\":\"rest-api\",\"assetId\":\"orders\",\"groupId\":\"o-1\","
        + "\"version\":\"2.0.0\",\"status\":\"published\",\"labels\":[],\"categories\":[{\"key\":\"Tier\",\"value\":[\"Gold\"]}],"
        + "\"customFields\":[{\"__typename\":\"TextCustomField\",\"key\":\"owner\",\"textValue\":\"sales\"},"
        + "{\"__typename\":\"NumericCustomField\",\"key\":\"rank\",\"numberValue\":3}],\"attributes\":[],\"dependencies\":[],"
        + "\"otherVersions\":[{\"name\":\"Orders API\",\"type\":\"rest-api\",\"assetId\":\"orders\",\"groupId\":\"o-1\","
        + "\"version\":\"1.0.0\",\"status\":\"deprecated\",\"labels\":[],\"attributes\":[],\"dependencies\":[]}]}}}";

    List<ExchangeAsset> assets = client().search(GraphServiceQueryBuilder.create().withCoordinates("o-1", "orders").build(),
                                                 Optional.empty()).getElements();

    // A lookup by coordinates asks for a single asset by group and asset id, with both published
    // and deprecated statuses.
    assertTrue(postedQuery.startsWith("{asset(groupId:\"o-1\",assetId:\"orders\",status:[PUBLISHED,DEPRECATED]){"), postedQuery);
    // Custom fields are requested with one inline fragment per field type, each asking for
    // __typename so the answer can be mapped back to a type.
    assertTrue(postedQuery.contains("customFields{... on DateCustomField{__typename,key,dateValue}"), postedQuery);
    // The result lists the asset itself first and then each of its other versions, so 2.0.0 comes
    // before 1.0.0.
    assertEquals(2, assets.size());
    assertEquals("2.0.0", assets.get(0).getVersion());
    assertEquals("1.0.0", assets.get(1).getVersion());
    assertEquals("deprecated", assets.get(1).getStatus());
    assertEquals(List.of("Gold"), assets.get(0).getCategories().get(0).getValue());
    ExchangeSchema.CustomFieldUnion owner = assets.get(0).getCustomFields().get(0);
    assertEquals("TextCustomField", owner.getGraphQlTypeName());
    assertEquals("sales", owner.getValue());
    // The JSON number 3 comes back as the double 3.0.
    assertEquals(3.0, assets.get(0).getCustomFields().get(1).getValue());
  }

  @Test
  void anAnswerWithoutDataIsAnError() throws Exception {
    // The answer has errors but no data member.
    answer = "{\"errors\":[{\"message\":\"Unauthorized\"}]}";
    GraphServiceClient client = client();
    // search has to throw ExternalServiceCallException when the answer has no data.
    assertThrows(ExternalServiceCallException.class,
                 () -> client.search(GraphServiceQueryBuilder.create().withSearchTerm("x").build(), Optional.empty()));
  }

  /** Plain HTTP, no proxy. */
  private static class PlainConnectionManager implements ConnectionManager {

    @Override
    public CloseableHttpClient createApacheClientForUri(URI uri) {
      // A default Apache client with no proxy settings, used for the GraphQL post.
      return HttpClients.createDefault();
    }

    @Override
    public Client createJerseyClientForUri(URI uriToCall) {
      // Any request for a Jersey client fails with UnsupportedOperationException.
      throw new UnsupportedOperationException();
    }

    @Override
    public Client createJerseyClientForUri(URI uriToCall, Consumer<ClientConfig> specificConfig) {
      throw new UnsupportedOperationException();
    }

    @Override
    public URLConnection createUrlConnection(URL url) throws IOException {
      return url.openConnection();
    }

    @Override
    public List<ProxyData> getAllProxyData() {
      // Reports no proxies at all.
      return List.of();
    }

    @Override
    public Optional<ProxyData> getProxyDataForProtocol(ProxyData.Protocol protocol) {
      return Optional.empty();
    }
  }
}
