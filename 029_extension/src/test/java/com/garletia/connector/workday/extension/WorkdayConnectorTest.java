/*
 * Exercises the connector against a loopback Workday server over TLS. The server starts once with
 * tenant "acme", one user, one worker and one job requisition, and is closed after all tests.
 * provider() wires a basic-auth connection provider through RuntimeWiring with a chosen password,
 * and config() builds a configuration with UTF-8 default encoding. The tests cover two services, a
 * refused password, and ModifiedObjectsSource emitting records through a hand-made PollContext.
 * Each test disposes its provider in a finally block.
 */
package com.garletia.connector.workday.extension;

import static com.garletia.connector.workday.extension.RuntimeWiring.defaults;
import static com.garletia.connector.workday.extension.RuntimeWiring.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfiguration;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.connection.provider.WorkdayBasicAuthConnectionProvider;
import com.garletia.connector.workday.extension.internal.connection.provider.param.PasswordParameterGroup;
import com.garletia.connector.workday.extension.internal.error.WorkdayErrorType;
import com.garletia.connector.workday.extension.internal.operation.HumanResourcesOperations;
import com.garletia.connector.workday.extension.internal.operation.RecruitingOperations;
import com.garletia.connector.workday.extension.internal.source.ModifiedObjectsSource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import loopback.workday.WorkdayServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.source.PollContext;
import org.mule.service.http.impl.service.JdkHttpService;
import org.mule.service.http.impl.tls.KeyStoreTlsContextFactory;

class WorkdayConnectorTest {

  /**
   * Worker with WID "w-100" and Worker_ID "21001"; the assertions look for these two values.
   */
  private static final String WORKER = "<wd:Worker xmlns:wd=\"urn:com.workday/bsvc\"><wd:Worker_Reference>"
      + "<wd:ID wd:type=\"WID\">w-100</wd:ID></wd:Worker_Reference><wd:Worker_Data><wd:Worker_ID>21001</wd:Worker_ID>"
      + "</wd:Worker_Data></wd:Worker>";
  /**
   * Requisition with WID "jr-7" whose posting title "Welder" is what the recruiting check finds.
   */
  private static final String REQUISITION = "<wd:Job_Requisition xmlns:wd=\"urn:com.workday/bsvc\">"
      + "<wd:Job_Requisition_Reference><wd:ID wd:type=\"WID\">jr-7</wd:ID></wd:Job_Requisition_Reference>"
      + "<wd:Job_Requisition_Data><wd:Job_Posting_Title>Welder</wd:Job_Posting_Title></wd:Job_Requisition_Data>"
      + "</wd:Job_Requisition>";

  private static WorkdayServer server;
  private static Path keyStore;

  @BeforeAll
  static void startServer() throws Exception {
    // One key store from the test classpath, with password "changeit", serves the server's TLS and
    // the client's TLS context.
    keyStore = Paths.get(WorkdayConnectorTest.class.getResource("/loopback.jks").toURI());
    // The tenant "acme" must match the tenantName that provider() sets.
    server = new WorkdayServer("acme", keyStore, "changeit");
    server.addUser("isu", "secret");
    server.addRecord("Human_Resources", "Get_Workers", WORKER);
    server.addRecord("Recruiting", "Get_Job_Requisitions", REQUISITION);
  }

  @AfterAll
  static void stopServer() {
    server.close();
  }

  /**
   * Fills the connection parameter group and the provider fields by name, then applies declared
   * defaults and initialises, as the runtime would before connect.
   */
  private static WorkdayBasicAuthConnectionProvider provider(String password) throws Exception {
    PasswordParameterGroup params = new PasswordParameterGroup();
    set(params, "hostName", server.getHostAndPort());
    set(params, "tenantName", "acme");
    set(params, "userName", "isu");
    set(params, "password", password);
    set(params, "tlsContext", new KeyStoreTlsContextFactory(keyStore.toString(), "changeit", "JKS"));
    WorkdayBasicAuthConnectionProvider provider = new WorkdayBasicAuthConnectionProvider();
    set(provider, "connectionParams", params);
    set(provider, "configName", "workday");
    set(provider, "httpService", new JdkHttpService());
    // Runs after the explicit sets, and only fills fields still null, zero or false, so the values
    // above are kept.
    defaults(provider);
    provider.initialise();
    return provider;
  }

  private static WorkdayConfiguration config() throws Exception {
    // Every call builds a fresh configuration; set and defaults both return their target, which
    // allows the nesting.
    WorkdayConfiguration config = defaults(set(new WorkdayConfiguration(), "defaultEncoding", "UTF-8"));
    config.initialise();
    return config;
  }

  private static InputStream xml(String s) {
    return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Drains the stream, so each output can be read only once.
   */
  private static String read(InputStream in) throws Exception {
    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
  }

  @Test
  void operationsOfTwoServicesAnswerWhatTheServerHolds() throws Exception {
    WorkdayBasicAuthConnectionProvider provider = provider("secret");
    WorkdayConnection connection = provider.connect();
    try {
      // Workers come through the Human_Resources operation from a one-element request.
      Result<InputStream, SoapAttributes> workers = new HumanResourcesOperations()
          .humanResources(config(), connection, "Get_Workers",
                          xml("<wd:Get_Workers_Request xmlns:wd=\"urn:com.workday/bsvc\"/>"), null,
                          new ResponseTimeoutParameterGroup());
      String answer = read(workers.getOutput());
      // The response must carry the Get_Workers_Response element and the stored worker's ID.
      assertTrue(answer.contains("Get_Workers_Response") && answer.contains("21001"), answer);
      // The SOAP attributes are expected to be present, with the HTTP status stored as the text
      // "200".
      assertEquals("200", workers.getAttributes().get().getTransportAdditionalData().get("statusCode"));

      // The same connection also serves a second service, Recruiting.
      String requisitions = read(new RecruitingOperations()
          .recruiting(config(), connection, "Get_Job_Requisitions",
                      xml("<wd:Get_Job_Requisitions_Request xmlns:wd=\"urn:com.workday/bsvc\"/>"), null,
                      new ResponseTimeoutParameterGroup())
          .getOutput());
      assertTrue(requisitions.contains("Welder"), requisitions);
    } finally {
      provider.dispose();
    }
  }

  @Test
  void wrongPasswordIsRefusedAsConnectivityError() throws Exception {
    WorkdayBasicAuthConnectionProvider provider = provider("not-the-password");
    try {
      // connect runs inside the lambda, so the refusal may come from connecting or from the call;
      // either way it must surface as a ModuleException.
      ModuleException refused = assertThrows(ModuleException.class, () -> new HumanResourcesOperations()
          .humanResources(config(), provider.connect(), "Get_Workers",
                          xml("<wd:Get_Workers_Request xmlns:wd=\"urn:com.workday/bsvc\"/>"), null,
                          new ResponseTimeoutParameterGroup()));
      // A bad password maps to the CONNECTIVITY error type.
      assertEquals(WorkdayErrorType.CONNECTIVITY, refused.getType());
    } finally {
      provider.dispose();
    }
  }

  @Test
  void modifiedObjectsSourceHandsOnEachRecordUnderItsWid() throws Exception {
    WorkdayBasicAuthConnectionProvider provider = provider("secret");
    // Fields are set by reflection as the runtime injects them; the provider is cast to the
    // declared field type.
    ModifiedObjectsSource source = new ModifiedObjectsSource();
    set(source, "config", config());
    set(source, "connectionProvider", (ConnectionProvider<WorkdayConnection>) provider);
    set(source, "objectType", "WORKERS");
    set(source, "encoding", "UTF-8");
    set(source, "responseTimeoutParameterGroup", new ResponseTimeoutParameterGroup());
    // Filled by the poll item below, one entry per accepted record.
    List<String> ids = new ArrayList<>();
    List<String> records = new ArrayList<>();
    try {
      // Started without a callback; poll is then called directly instead of by a scheduler.
      source.onStart(null);
      // The context runs each consumer at once on an item that records its output and ID, ignores
      // watermarks and always answers ACCEPTED.
      source.poll(new PollContext<InputStream, SoapAttributes>() {

        @Override
        public PollItemStatus accept(java.util.function.Consumer<PollItem<InputStream, SoapAttributes>> consumer) {
          consumer.accept(new PollItem<InputStream, SoapAttributes>() {

            @Override
            public org.mule.runtime.extension.api.runtime.source.SourceCallbackContext getSourceCallbackContext() {
              return null;
            }

            @Override
            public PollItem<InputStream, SoapAttributes> setResult(Result<InputStream, SoapAttributes> result) {
              try {
                records.add(read(result.getOutput()));
              } catch (Exception e) {
                throw new IllegalStateException(e);
              }
              return this;
            }

            @Override
            public PollItem<InputStream, SoapAttributes> setWatermark(java.io.Serializable watermark) {
              return this;
            }

            @Override
            public PollItem<InputStream, SoapAttributes> setId(String id) {
              ids.add(id);
              return this;
            }
          });
          return PollItemStatus.ACCEPTED;
        }

        @Override
        public boolean isSourceStopping() {
          // Never stopping, so poll goes on to request records.
          return false;
        }

        @Override
        public java.util.Optional<java.io.Serializable> getWatermark() {
          return java.util.Optional.empty();
        }

        @Override
        public void onConnectionException(org.mule.runtime.api.connection.ConnectionException exception) {
          // Any connection problem fails the test.
          throw new IllegalStateException(exception);
        }
      });
      // Stopped before the provider is disposed, so the connection is released first.
      source.onStop();
    } finally {
      provider.dispose();
    }
    // Exactly one item, identified by the worker's WID.
    assertEquals(List.of("w-100"), ids);
    // This source emits the worker element itself, without a response envelope.
    assertTrue(records.get(0).startsWith("<wd:Worker") && records.get(0).contains("21001"), records.get(0));
  }
}
