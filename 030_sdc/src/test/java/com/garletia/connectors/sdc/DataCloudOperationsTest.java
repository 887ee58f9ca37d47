/*
 * Runs the connector's operation classes end to end against an in-process loopback server, one
 * scenario per test. Each test builds a connection provider through wire, which sets private
 * fields by reflection, fills declared defaults and initialises it. The test then calls connect
 * and disposes the provider in a finally block. Operations are asynchronous: each call gets a
 * fresh Answer whose future the operation completes, and the test blocks on it before reading the
 * JSON body or the HTTP status. The insert and query helpers seed rows and check their effect
 * through the ordinary query operation, and each test writes to object names no other test uses.
 */
package com.garletia.connectors.sdc;

import static com.garletia.connectors.sdc.RuntimeWiring.defaults;
import static com.garletia.connectors.sdc.RuntimeWiring.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.connection.OptionalTlsParameterGroup;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.EntityRequestParameters;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.NonEntityRequestParameters;
import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation.StreamingType;
import com.garletia.connectors.sdc.api.metadata.CreateBulkJobOperationOperationUriParamEnum;
import com.garletia.connectors.sdc.api.metadata.QueryAnsiSqlV2OperationEnableArrowStreamHeaderEnum;
import com.garletia.connectors.sdc.api.metadata.UpdateBulkOperationJobOperationStateUriParamEnum;
import com.garletia.connectors.sdc.internal.config.SalesforceDataCloudConfiguration;
import com.garletia.connectors.sdc.internal.connection.provider.custom.ClientCredentialsConnectionProvider;
import com.garletia.connectors.sdc.internal.connection.provider.custom.UserNamePasswordConnectionProvider;
import com.garletia.connectors.sdc.internal.operation.DeleteBulkJobOperation;
import com.garletia.connectors.sdc.internal.operation.DeleteObjectsOperation;
import com.garletia.connectors.sdc.internal.operation.GetAllBulkJobsOperation;
import com.garletia.connectors.sdc.internal.operation.GetAllCalculatedInsightMetadataOperation;
import com.garletia.connectors.sdc.internal.operation.GetBulkJobOperation;
import com.garletia.connectors.sdc.internal.operation.GetCalculatedInsightMetadataOperation;
import com.garletia.connectors.sdc.internal.operation.GetCalculatedInsightWithFiltersFieldsAndLimitOperation;
import com.garletia.connectors.sdc.internal.operation.GetComputedViewForProfileOperation;
import com.garletia.connectors.sdc.internal.operation.GetMetaByCategoryOperation;
import com.garletia.connectors.sdc.internal.operation.GetNextBatchAnsiSqlV2Operation;
import com.garletia.connectors.sdc.internal.operation.GetParentAndChildOperation;
import com.garletia.connectors.sdc.internal.operation.GetParentOperation;
import com.garletia.connectors.sdc.internal.operation.GetParentWithFiltersOperation;
import com.garletia.connectors.sdc.internal.operation.InsertObjectsOperation;
import com.garletia.connectors.sdc.internal.operation.QueryAnsiSqlV2Operation;
import com.garletia.connectors.sdc.internal.operation.QueryOperation;
import com.garletia.connectors.sdc.internal.operation.UploadDataBulkJobOperation;
import com.garletia.connectors.sdc.internal.operation.custom.CreateBulkJobOperation;
import com.garletia.connectors.sdc.internal.operation.custom.UpdateBulkOperationJobOperation;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import loopback.datacloud.DataCloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.service.http.impl.service.JdkHttpService;
import org.mule.service.http.impl.tls.KeyStoreTlsContextFactory;

/**
 * The password and client-credentials logins, and the operations beyond insert, query and metadata:
 * streaming delete, query v2 with its next batch, the bulk job cycle and profile look-ups.
 */
class DataCloudOperationsTest {

  /**
   * One configuration instance is passed to every operation call; it is built with its plain
   * constructor, not through wire, so no optional defaults are filled into it.
   */
  private static final RestConfiguration CONFIG = new SalesforceDataCloudConfiguration();

  /**
   * Started once before all tests and closed after them; every test shares this instance, so any
   * state a test changes on it lasts into later tests unless the test resets it.
   */
  private static DataCloudServer server;
  /**
   * Path of the JKS file on the test classpath; the server, the certificate lookup and each
   * provider's TLS context factory all open it with the same password.
   */
  private static Path keyStore;

  @BeforeAll
  static void startServer() throws Exception {
    // getResource yields null when the file is absent, and toURI then throws a
    // NullPointerException before any test runs.
    keyStore = Paths.get(DataCloudOperationsTest.class.getResource("/loopback.jks").toURI());
    server = new DataCloudServer(keyStore, "changeit");
    // The store is loaded a second time here only to take out the certificate under alias loopback
    // for the connected app.
    KeyStore store = KeyStore.getInstance("JKS");
    try (InputStream in = Files.newInputStream(keyStore)) {
      store.load(in, "changeit".toCharArray());
    }
    // Both login flows in these tests authenticate with this consumer key and secret.
    server.addConnectedApp("consumer-key", store.getCertificate("loopback"), "consumer-secret");
    // The only user registered; passwordProvider logs in as this user with password pw.
    server.addUser("analyst@example.com", "pw");
  }

  @AfterAll
  static void stopServer() {
    server.close();
  }

  /**
   * Readies a provider the way the runtime would: it sets a TLS group with a key-store context
   * factory, the config name and an HTTP service, then fills defaults and calls initialise. Any
   * field named here must exist on the provider or a superclass, or set throws
   * IllegalStateException. The provider must also implement Initialisable, or the cast throws
   * ClassCastException. The provider is changed in place and also returned.
   */
  private static <P extends ConnectionProvider<RestConnection>> P wire(P provider) throws Exception {
    OptionalTlsParameterGroup tls = new OptionalTlsParameterGroup();
    set(tls, "tlsContext", new KeyStoreTlsContextFactory(keyStore.toString(), "changeit", "JKS"));
    set(provider, "tlsConfig", tls);
    set(provider, "configName", "sdc");
    set(provider, "httpService", new JdkHttpService());
    // Runs after the explicit sets, so a value given here or by the caller keeps winning unless it
    // is still null, zero or false; a non-null parameter-group field, such as the TLS group if so
    // annotated, gets its own defaults filled too.
    defaults(provider);
    ((org.mule.runtime.api.lifecycle.Initialisable) provider).initialise();
    return provider;
  }

  /**
   * Credentials match the connected app and user registered in startServer; the audience is the
   * server's base URL.
   */
  private static UserNamePasswordConnectionProvider passwordProvider() throws Exception {
    UserNamePasswordConnectionProvider provider = new UserNamePasswordConnectionProvider();
    set(provider, "clientId", "consumer-key");
    set(provider, "clientSecret", "consumer-secret");
    set(provider, "username", "analyst@example.com");
    set(provider, "password", "pw");
    set(provider, "audienceUrl", server.getUrl());
    return wire(provider);
  }

  /**
   * Built fresh for each call: a ten-second response timeout, equal to the ten seconds
   * Answer.result waits, and AUTO streaming.
   */
  private static ConfigurationOverrides overrides() {
    ConfigurationOverrides overrides = new ConfigurationOverrides();
    set(overrides, "responseTimeout", 10);
    set(overrides, "responseTimeoutUnit", TimeUnit.SECONDS);
    set(overrides, "streamingType", StreamingType.AUTO);
    return overrides;
  }

  /**
   * Each call builds a new stream, so no body is shared between two operations.
   */
  private static TypedValue<InputStream> body(String body) {
    return TypedValue.of(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
  }

  /** The completion callback the runtime hands an asynchronous operation. */
  private static final class Answer<T> implements CompletionCallback<T, HttpResponseAttributes> {

    /**
     * Completed exactly once, by whichever of success or error the operation calls first.
     */
    final CompletableFuture<Result<T, HttpResponseAttributes>> future = new CompletableFuture<>();

    @Override
    public void success(Result<T, HttpResponseAttributes> result) {
      future.complete(result);
    }

    @Override
    public void error(Throwable e) {
      future.completeExceptionally(e);
    }

    Result<T, HttpResponseAttributes> result() throws Exception {
      // Waits at most ten seconds; a timeout throws TimeoutException, and an error passed to the
      // callback comes out as an ExecutionException wrapping it, so a failing operation fails the
      // test here rather than hanging it.
      return future.get(10, TimeUnit.SECONDS);
    }

    JSONObject json() throws Exception {
      // Casts the output to InputStream, so it suits only Answer<InputStream>; it reads the stream
      // to its end as UTF-8 and parses a single JSON object.
      return new JSONObject(new String(((InputStream) result().getOutput()).readAllBytes(), StandardCharsets.UTF_8));
    }
  }

  /**
   * The SQL is spliced into the JSON body without escaping, so it must not contain a double quote
   * or backslash; the result is the data array of the response.
   */
  private static JSONArray query(RestConnection connection, String sql) throws Exception {
    Answer<InputStream> queried = new Answer<>();
    // The null argument fills a parameter these tests never set; the same holds for the other null
    // arguments in operation calls below.
    new QueryOperation().query(CONFIG, connection, body("{\"sql\":\"" + sql + "\"}"), new EntityRequestParameters(),
                               overrides(), null, queried);
    return queried.json().getJSONArray("data");
  }

  /**
   * Wraps the JSON array text under a data key and inserts it into the given object in source
   * Loopback_Source, then blocks until the answer arrives so later calls start after the insert
   * has finished.
   */
  private static void insert(RestConnection connection, String object, String data) throws Exception {
    Answer<InputStream> inserted = new Answer<>();
    new InsertObjectsOperation().insertObjects(CONFIG, connection, "Loopback_Source", object, body("{\"data\":" + data + "}"),
                                               new EntityRequestParameters(), overrides(), null, inserted);
    inserted.result();
  }

  /**
   * Three rows with ids 1, 2 and 3 go in; deleting ids 1 and 3 must answer 202 and leave only the
   * row with model B.
   */
  @Test
  void passwordLoginThenStreamingDeleteRemovesTheGivenIds() throws Exception {
    UserNamePasswordConnectionProvider provider = passwordProvider();
    try {
      RestConnection connection = provider.connect();
      insert(connection, "shoes", "[{\"id\":\"1\",\"model\":\"A\"},{\"id\":\"2\",\"model\":\"B\"},{\"id\":\"3\",\"model\":\"C\"}]");
      Answer<InputStream> deleted = new Answer<>();
      // The ids go in as a list of strings; the row id of each inserted record is its id field.
      new DeleteObjectsOperation().deleteObjects(CONFIG, connection, "Loopback_Source", "shoes", List.of("1", "3"),
                                                 new NonEntityRequestParameters(), overrides(), null, deleted);
      assertEquals(202, deleted.result().getAttributes().get().getStatusCode());
      // Compared as JSON text, so the exact serialised form matters; with one selected field and
      // one row left, that form is [{"model":"B"}].
      assertEquals("[{\"model\":\"B\"}]", query(connection, "SELECT model FROM shoes").toString());
    } finally {
      provider.dispose();
    }
  }

  /**
   * The client-credentials flow takes a full token endpoint instead of an audience URL and no
   * user; reaching data it just inserted shows the token works for both insert and query.
   */
  @Test
  void clientCredentialsLoginReachesTheDataSpace() throws Exception {
    ClientCredentialsConnectionProvider provider = new ClientCredentialsConnectionProvider();
    set(provider, "consumerKey", "consumer-key");
    set(provider, "consumerSecret", "consumer-secret");
    set(provider, "tokenEndpoint", server.getUrl() + "/services/oauth2/token");
    // The returned provider is ignored because wire changes the provider in place.
    wire(provider);
    try {
      RestConnection connection = provider.connect();
      insert(connection, "laces", "[{\"id\":\"9\",\"colour\":\"red\"}]");
      assertEquals("red", query(connection, "SELECT colour FROM laces").getJSONObject(0).getString("colour"));
    } finally {
      provider.dispose();
    }
  }

  /**
   * Three rows at batch size 2 trace as follows: the first answer holds rows s=61 and s=59 plus a
   * nextBatchId, and the follow-up holds the remaining row s=60 and no nextBatchId.
   */
  @Test
  void queryV2AnswersInBatchesFetchedByNextBatchId() throws Exception {
    UserNamePasswordConnectionProvider provider = passwordProvider();
    // Set before the try so the finally always puts it back to 1000, which is larger than any row
    // count in the other tests.
    server.setQueryBatchSize(2);
    try {
      RestConnection connection = provider.connect();
      insert(connection, "laps", "[{\"id\":\"1\",\"s\":61},{\"id\":\"2\",\"s\":59},{\"id\":\"3\",\"s\":60}]");
      Answer<InputStream> first = new Answer<>();
      // The Arrow header is turned off so the answer is JSON, which Answer.json can parse.
      new QueryAnsiSqlV2Operation().queryAnsiSqlV2(CONFIG, connection, QueryAnsiSqlV2OperationEnableArrowStreamHeaderEnum.FALSE,
                                                   body("{\"sql\":\"SELECT s FROM laps\"}"), new EntityRequestParameters(),
                                                   overrides(), null, first);
      JSONObject batch = first.json();
      assertEquals(2, batch.getJSONArray("data").length());
      Answer<InputStream> next = new Answer<>();
      // The nextBatchId from the first answer selects the remaining rows.
      new GetNextBatchAnsiSqlV2Operation().getNextBatchAnsiSqlV2(CONFIG, connection, batch.getString("nextBatchId"), null,
                                                                 new NonEntityRequestParameters(), overrides(), null, next);
      JSONObject last = next.json();
      assertEquals(60, last.getJSONArray("data").getJSONObject(0).getInt("s"));
      // Missing nextBatchId marks the last batch.
      assertFalse(last.has("nextBatchId"));
    } finally {
      server.setQueryBatchSize(1000);
      provider.dispose();
    }
  }

  /**
   * Walks one bulk job through create, upload, close, read, delete and list; the id from the
   * create answer links every later call.
   */
  @Test
  void bulkJobLoadsItsCsvWhenTheUploadIsComplete() throws Exception {
    UserNamePasswordConnectionProvider provider = passwordProvider();
    try {
      RestConnection connection = provider.connect();
      Answer<InputStream> created = new Answer<>();
      new CreateBulkJobOperation().createBulkJob(CONFIG, connection, "Loopback_Source", "clubs",
                                                 CreateBulkJobOperationOperationUriParamEnum.upsert,
                                                 new NonEntityRequestParameters(), overrides(), null, created);
      String id = created.json().getString("id");
      Answer<InputStream> uploaded = new Answer<>();
      // The CSV has a header line and two data lines, which gives the two rows counted after the
      // job completes.
      new UploadDataBulkJobOperation().uploadDataBulkJob(CONFIG, connection, id, body("id,name\n1,Harriers\n2,Striders\n"),
                                                         new EntityRequestParameters(), overrides(), null, uploaded);
      uploaded.result();
      Answer<InputStream> closed = new Answer<>();
      // Closing with UploadComplete is what loads the data here: the answer already reports
      // JobComplete and the rows can be queried at once, with no polling.
      new UpdateBulkOperationJobOperation().updateBulkOperationJob(CONFIG, connection, id,
                                                                   UpdateBulkOperationJobOperationStateUriParamEnum.UploadComplete,
                                                                   new NonEntityRequestParameters(), overrides(), null, closed);
      assertEquals("JobComplete", closed.json().getString("state"));
      assertEquals(2, query(connection, "SELECT name FROM clubs").length());

      Answer<InputStream> job = new Answer<>();
      new GetBulkJobOperation().getBulkJob(CONFIG, connection, id, new NonEntityRequestParameters(), overrides(), null, job);
      assertEquals("clubs", job.json().getString("object"));
      // Typed as String and only its status is read, since json() would cast the output to
      // InputStream.
      Answer<String> deleted = new Answer<>();
      new DeleteBulkJobOperation().deleteBulkJob(CONFIG, connection, id, new NonEntityRequestParameters(), overrides(), null,
                                                 deleted);
      // 204 means the delete succeeded with no body.
      assertEquals(204, deleted.result().getAttributes().get().getStatusCode());
      Answer<InputStream> all = new Answer<>();
      new GetAllBulkJobsOperation().getBulkJobs(CONFIG, connection, new NonEntityRequestParameters(), overrides(), null, all);
      // Empty because this test creates the only bulk job in the class and has just deleted it.
      assertTrue(all.json().getJSONArray("data").isEmpty());
    } finally {
      provider.dispose();
    }
  }

  /**
   * Looks up Individual rows by a field value and by a filter, then with nested child rows, then
   * checks the data model listing names Individual.
   */
  @Test
  void profileRecordsAreFoundByKeyAndByFilter() throws Exception {
    UserNamePasswordConnectionProvider provider = passwordProvider();
    try {
      RestConnection connection = provider.connect();
      insert(connection, "Individual", "[{\"id\":\"7\",\"FirstName\":\"Don\",\"City\":\"Leeds\"},"
          + "{\"id\":\"8\",\"FirstName\":\"Ada\",\"City\":\"Leeds\"}]");
      Answer<InputStream> byKey = new Answer<>();
      // The key Ada is matched against field FirstName, which yields the record with id 8.
      new GetParentOperation().getParent(CONFIG, connection, "Individual", "Ada", "FirstName", null, null, null, null, null,
                                         new NonEntityRequestParameters(), overrides(), null, byKey);
      assertEquals("8", byKey.json().getJSONArray("data").getJSONObject(0).getString("id"));
      Answer<InputStream> filtered = new Answer<>();
      // The filter [City=Leeds] matches both inserted records, 7 and 8.
      new GetParentWithFiltersOperation().getParentWithFilters(CONFIG, connection, "Individual", "[City=Leeds]", null, null,
                                                               null, null, new NonEntityRequestParameters(), overrides(),
                                                               null, filtered);
      assertEquals(2, filtered.json().getJSONArray("data").length());

      // Each Shoe row points to its parent through IndividualId, giving s1 to individual 8 and s2
      // to individual 7.
      insert(connection, "Shoe", "[{\"id\":\"s1\",\"IndividualId\":\"8\"},{\"id\":\"s2\",\"IndividualId\":\"7\"}]");
      Answer<InputStream> withChildren = new Answer<>();
      new GetParentAndChildOperation().getParentAndChild(CONFIG, connection, "Individual", "8", "Shoe", null, null, null, null,
                                                         null, null, new NonEntityRequestParameters(), overrides(), null,
                                                         withChildren);
      // Children come nested under a key named after the child object, Shoe, inside the parent's
      // row, so individual 8 carries only s1.
      assertEquals("s1", withChildren.json().getJSONArray("data").getJSONObject(0).getJSONArray("Shoe").getJSONObject(0)
          .getString("id"));
      Answer<InputStream> models = new Answer<>();
      new GetMetaByCategoryOperation().getMetaByCategory(CONFIG, connection, new NonEntityRequestParameters(), overrides(),
                                                         null, models);
      // A substring check on the serialised metadata, so it passes wherever an entry named
      // Individual appears in the list.
      assertTrue(models.json().getJSONArray("metadata").toString().contains("\"name\":\"Individual\""));
    } finally {
      provider.dispose();
    }
  }

  /**
   * Orders for individual 7 are worth 20 and 5, and individual 8 has one order worth 1. Summing
   * amount per IndividualId gives two rows, 7→25 and 8→1. The view for profile 7 gives one row
   * with amount 25.
   */
  @Test
  void calculatedInsightsSumTheirMeasurePerDimensionAlsoForOneProfile() throws Exception {
    UserNamePasswordConnectionProvider provider = passwordProvider();
    // Registered before the try and never removed, so the insight stays on the shared server after
    // this test; the assertions below treat IndividualId as its dimension and amount as its
    // measure.
    server.addCalculatedInsight("spend__cio", "orders", "IndividualId", "amount");
    try {
      RestConnection connection = provider.connect();
      insert(connection, "orders", "[{\"id\":\"o1\",\"IndividualId\":\"7\",\"amount\":20},"
          + "{\"id\":\"o2\",\"IndividualId\":\"7\",\"amount\":5},{\"id\":\"o3\",\"IndividualId\":\"8\",\"amount\":1}]");
      Answer<InputStream> all = new Answer<>();
      new GetAllCalculatedInsightMetadataOperation().getAllCalculatedInsightMetadata(CONFIG, connection,
                                                                                     new NonEntityRequestParameters(),
                                                                                     overrides(), null, all);
      // The first metadata entry is spend__cio, because it is the only insight registered in this
      // class.
      assertEquals("spend__cio", all.json().getJSONArray("metadata").getJSONObject(0).getString("name"));
      Answer<InputStream> one = new Answer<>();
      new GetCalculatedInsightMetadataOperation().getCalculatedInsightMetadata(CONFIG, connection, "spend__cio",
                                                                               new NonEntityRequestParameters(), overrides(),
                                                                               null, one);
      assertEquals("amount", one.json().getJSONArray("metadata").getJSONObject(0).getJSONArray("measures").getJSONObject(0)
          .getString("name"));
      Answer<InputStream> rows = new Answer<>();
      new GetCalculatedInsightWithFiltersFieldsAndLimitOperation()
          .getCalculatedInsightWithFiltersFieldsAndLimit(CONFIG, connection, "spend__cio", "IndividualId", "amount", null, null,
                                                         null, null, null, new NonEntityRequestParameters(), overrides(),
                                                         null, rows);
      // Two rows because the three orders fall under two distinct IndividualId values.
      assertEquals(2, rows.json().getJSONArray("data").length());
      Answer<InputStream> profile = new Answer<>();
      new GetComputedViewForProfileOperation().getComputedViewForProfile(CONFIG, connection, "Individual", "7", "spend__cio",
                                                                         null, null, null, null, null, null, null, null,
                                                                         new NonEntityRequestParameters(), overrides(), null,
                                                                         profile);
      JSONArray view = profile.json().getJSONArray("data");
      assertEquals(1, view.length());
      // 20 plus 5 from the two orders of individual 7.
      assertEquals(25, view.getJSONObject(0).getInt("amount"));
    } finally {
      provider.dispose();
    }
  }
}
