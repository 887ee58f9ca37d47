/*
 * Before each test, starts a container with the agent on a free loopback port. The test then
 * drives the agent through RestAgentToolingService, while agentTooling reaches the agent's own
 * ToolingService inside the container to check what it stored. It first deploys, exercises and
 * disposes of two applications built by application. Only when a database URL is in the
 * environment does it go on to deploy a third application whose configurations come from dbConfig.
 */
package org.mule.tooling.agent.rest.client;

import static java.util.Collections.emptyMap;
import static java.util.stream.Collectors.toList;
import static com.garletia.agent.services.dataweave.DefaultDataWeaveExecutor.DW_TRANSFORMATION;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.garletia.agent.MuleAgent;
import com.garletia.agent.domain.tooling.dataweave.model.Event;
import com.garletia.agent.domain.tooling.dataweave.model.Message;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewRequest;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewResponse;
import com.garletia.agent.domain.tooling.dataweave.model.TypedValue;
import com.garletia.agent.services.ToolingService;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.StringType;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.standin.MuleContainer;
import org.mule.runtime.standin.StandInArtifact;
import org.mule.tooling.client.api.connectivity.ConnectionValidationResult;
import org.mule.tooling.client.api.exception.ToolingException;

/**
 * The tooling client against the project's agent in the runtime stand-in, at the agent's tooling API: tooling
 * applications are uploaded (as JSON with their content, and as their bytes, which arrive intact), a DataWeave script
 * runs on one, a connection test, its metadata keys and its values reach the application's services, and once disposed of
 * they are no longer there; a database configuration's connection is tested against the served database, and a
 * database select's output lists the columns of its statement.
 */
class RestAgentToolingServiceAgentTest {

  @TempDir
  Path muleHome;

  private MuleContainer container;
  private RestAgentToolingService tooling;

  @BeforeEach
  void startRuntimeWithAgent() throws Exception {
    // A ServerSocket on port 0 gets a free port from the OS and is closed right away, so the agent
    // can bind the same number.
    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    // Written under the temporary home's conf folder before the container starts, naming loopback
    // and the chosen port for the REST transport.
    Files.writeString(Files.createDirectories(muleHome.resolve("conf")).resolve("mule-agent.yml"),
                      "transports:\n  rest.agent.transport:\n    host: 127.0.0.1\n    port: " + port + "\n");
    container = new MuleContainer(muleHome.toFile());
    container.start();
    tooling = new RestAgentToolingService();
    tooling.setToolingApiUrl(new URL("http://127.0.0.1:" + port + "/mule/tooling"), 5000, 10000, Optional.empty(),
                             Optional.empty(), null);
  }

  @AfterEach
  void stop() {
    container.stop();
  }

  @Test
  void deploysToolingApplicationsRunsDataWeaveOnOneAndDisposesOfThem() throws Exception {
    // Deploys from a jar file with one deployment property; the returned id is checked below to
    // equal the name given.
    String orders = tooling.deployApplication("orders", application(), null, Map.of("tracking", "7"));
    // application() rewrites the same jar path, here with the same empty configuration, and these
    // bytes are kept to compare with what the agent stored.
    byte[] jar = Files.readAllBytes(application().toPath());
    String invoices = tooling.deployApplication("invoices", new ByteArrayInputStream(jar), null, emptyMap());
    PreviewRequest preview = new PreviewRequest("output application/json\n---\npayload.id", 0,
        new Event(emptyMap(), new Message(new TypedValue("{\"id\": 7}", "application/json"), null)));

    PreviewResponse response = tooling.runDataWeaveApplication(orders, preview);
    // The orders application declares no global elements, so the connection test, key lookup and
    // value lookup on it are each expected to throw; their messages are checked further down.
    ToolingException connection = assertThrows(ToolingException.class,
                                               () -> tooling.testConnectionApplication(orders, "db-config", 5000));
    ToolingException keys = assertThrows(ToolingException.class,
                                         () -> tooling.getMetadataKeysApplication(orders, "db-config", 5000));
    ToolingException values = assertThrows(ToolingException.class,
                                           () -> tooling.getValuesApplication(orders, "flow/source", "tables"));
    ToolingService agentTooling = agentTooling();
    // Reads the file the agent's own service recorded for invoices, to show that the streamed
    // upload arrived byte for byte.
    byte[] uploaded = Files.readAllBytes(((StandInArtifact) agentTooling.getDeployedApplication(invoices)).getLocation().toPath());
    tooling.disposeApplication(orders);
    tooling.disposeApplication(invoices);

    assertEquals(List.of("orders", "invoices"), List.of(orders, invoices));
    assertArrayEquals(jar, uploaded);
    // the script ran on the event sent (its payload bound), where the stand-in, which has no DataWeave engine, refused
    // the selector its body holds
    assertFalse(response.isValid());
    assertEquals("The runtime stand-in evaluates only null and binding names, not: payload.id", response.getErrorMessage());
    // Each message is matched with contains, so the assertion holds whatever text surrounds the
    // agent's wording, and the full message is shown on failure.
    assertTrue(connection.getMessage().contains("No global element db-config"), connection.getMessage());
    assertTrue(keys.getMessage().contains("The runtime stand-in runs no flows and resolves no metadata"), keys.getMessage());
    assertTrue(values.getMessage().contains("The runtime stand-in runs no flows and provides no values"), values.getMessage());
    // Polls every 50 ms for up to 5000 ms until the agent lists no tooling applications. The loop
    // never fails on timeout, so the assertThrows after it is what checks that orders is gone.
    for (long until = System.currentTimeMillis() + 5000; !agentTooling.listToolingApplications().isEmpty()
        && System.currentTimeMillis() < until;) {
      Thread.sleep(50);
    }
    assertThrows(ToolingException.class, () -> tooling.runDataWeaveApplication(orders, preview));

    // a database configuration's connection test opens a JDBC connection to the served database (its URL, user and
    // password in STUDIO_TEST_DB_URL, STUDIO_TEST_DB_USER and STUDIO_TEST_DB_PASSWORD, as CI serves it): valid with the
    // user's password, refused with the database's own message with another
    String url = System.getenv("STUDIO_TEST_DB_URL");
    // Without the URL, the assumption aborts the rest of the test after the first part has already
    // passed.
    assumeTrue(url != null, "no served database");
    String user = System.getenv("STUDIO_TEST_DB_USER");
    String password = System.getenv("STUDIO_TEST_DB_PASSWORD");
    // and a db:select's output is described by the database connector from its statement, prepared on the
    // configuration's connection: an array of objects whose fields are the columns, with their types
    String table = "customers_" + System.nanoTime();
    try (Connection database = DriverManager.getConnection(url, user, password); Statement statement = database.createStatement()) {
      // The columns are id as integer and name and email as varchar, which the metadata checks
      // below expect as a number and two strings.
      statement.execute("create table " + table + " (id integer primary key, name varchar(80), email varchar(120))");
      // The two configurations share the URL and user but differ in password. The customers flow
      // holds a select of all three columns, a select of a column named nothing, and a logger,
      // reached below as customers/processors/0, 1 and 2.
      String shop = tooling.deployApplication("shop", application(
          dbConfig("Shop_Database", url, user, password)
              + dbConfig("Shop_Database_Wrong_Password", url, user, "not-the-password")
              + "<flow name=\"customers\"><db:select config-ref=\"Shop_Database\"><db:sql>select id, name, email from " + table
              + "</db:sql></db:select><db:select config-ref=\"Shop_Database\"><db:parameterized-query>select nothing from "
              + table + "</db:parameterized-query></db:select><logger/></flow>"), null, emptyMap());

      // Both connection tests go to the same database, so the password is the only difference
      // between valid and refused.
      ConnectionValidationResult valid = tooling.testConnectionApplication(shop, "Shop_Database", 5000);
      ConnectionValidationResult refused = tooling.testConnectionApplication(shop, "Shop_Database_Wrong_Password", 5000);
      MetadataResult<ComponentMetadataDescriptor<OperationModel>> select =
          tooling.getOperationMetadata(shop, "customers/processors/0", 5000);
      MetadataResult<ComponentMetadataDescriptor<OperationModel>> wrongColumn =
          tooling.getOperationMetadata(shop, "customers/processors/1", 5000);
      MetadataResult<ComponentMetadataDescriptor<OperationModel>> logger =
          tooling.getOperationMetadata(shop, "customers/processors/2", 5000);

      assertTrue(valid.isValid(), valid.getMessage());
      assertFalse(refused.isValid());
      assertTrue(refused.getMessage().contains("password authentication failed for user \"" + user + "\""),
                 refused.getMessage());
      assertTrue(select.isSuccess(), select.getFailure().orElse(""));
      // The select's output type is unwrapped in two casts: first the array, then its item, an
      // object whose fields are the columns.
      ObjectType row = (ObjectType) ((ArrayType) select.get().getModel().getOutput().getType()).getType();
      // Copied into a list so fields can be taken by index; the order asserted next is the column
      // order of the statement.
      List<ObjectFieldType> columns = List.copyOf(row.getFields());
      assertEquals(List.of("id", "name", "email"), columns.stream().map(ObjectFieldType::getKeyName).collect(toList()));
      assertTrue(columns.get(0).getValue() instanceof NumberType, String.valueOf(columns.get(0).getValue()));
      assertTrue(columns.get(1).getValue() instanceof StringType, String.valueOf(columns.get(1).getValue()));
      assertTrue(columns.get(2).getValue() instanceof StringType, String.valueOf(columns.get(2).getValue()));
      // The second select names a column the table lacks, so its metadata must fail with a text
      // that mentions that name.
      assertFalse(wrongColumn.isSuccess());
      assertTrue(wrongColumn.getFailure().get().contains("nothing"), wrongColumn.getFailure().get());
      assertFalse(logger.isSuccess());
      assertTrue(logger.getFailure().get().contains("resolves no metadata of logger"), logger.getFailure().get());
    } finally {
      // A fresh connection is opened because try-with-resources has already closed the first one
      // before this block runs; "drop table if exists" also covers a create that failed.
      try (Connection database = DriverManager.getConnection(url, user, password);
          Statement statement = database.createStatement()) {
        statement.execute("drop table if exists " + table);
      }
    }
  }

  /**
   * Builds a generic database configuration element for the PostgreSQL driver; the name, URL, user
   * and password are placed into the attributes as given.
   */
  private static String dbConfig(String name, String url, String user, String password) {
    return "<db:generic-config name=\"" + name + "\" url=\"" + url + "\" driverClassName=\"org.postgresql.Driver\" user=\""
        + user + "\" password=\"" + password + "\"/>";
  }

  private ToolingService agentTooling() {
    // Takes the first container plugin that is a MuleAgent and asks its injector for
    // ToolingService; get throws NoSuchElementException when no such plugin is loaded.
    return ((MuleAgent) container.getPlugins().stream().filter(MuleAgent.class::isInstance).findFirst().get())
        .getInjector().getInstance(ToolingService.class);
  }

  /** An application jar whose configuration holds the global elements given. */
  private java.io.File application(String... globalElements) throws Exception {
    // Every call writes the same path in the Mule home and replaces the previous jar.
    Path jar = muleHome.resolve("orders-1.0.0-mule-application.jar");
    try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(jar))) {
      out.putNextEntry(new ZipEntry("mule-artifact.json"));
      out.write("{\"minMuleVersion\": \"4.6.0\"}".getBytes());
      out.putNextEntry(new ZipEntry("orders.xml"));
      // The global elements are joined with no separator inside a mule root that declares the core
      // and db namespaces; with no arguments the root is empty.
      out.write(("<mule xmlns=\"http://www.garletia.org/schema/mule/core\" xmlns:db=\"http://www.garletia.org/schema/mule/db\">"
          + String.join("", globalElements) + "</mule>").getBytes());
    }
    return jar.toFile();
  }
}
