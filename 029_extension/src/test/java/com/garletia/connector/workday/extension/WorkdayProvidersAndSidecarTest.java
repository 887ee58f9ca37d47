/*
 * Covers the X509 and OAuth connection providers, the sidecar operations and sources, and the
 * paths that end in a script. A loopback server starts once with user "isu", a certificate
 * registered for user "signer", two workers and one customer. wire() applies host, tenant, TLS,
 * HTTP service and the recording expression language to any provider, then fills defaults. Tests
 * that reach a script expect an ExpressionExecutionException and assert on the scripts and
 * payloads that were recorded.
 */
package com.garletia.connector.workday.extension;

import static com.garletia.connector.workday.extension.RuntimeWiring.defaults;
import static com.garletia.connector.workday.extension.RuntimeWiring.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connector.workday.extension.internal.config.WorkdayConfiguration;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.connection.provider.AbstractConnectionProvider;
import com.garletia.connector.workday.extension.internal.connection.provider.WorkdayBasicAuthConnectionProvider;
import com.garletia.connector.workday.extension.internal.connection.provider.WorkdayOAuthCodeConnectionProvider;
import com.garletia.connector.workday.extension.internal.connection.provider.WorkdayX509AuthConnectionProvider;
import com.garletia.connector.workday.extension.internal.connection.provider.param.KeyStoreParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.provider.param.PasswordParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.provider.param.UsernameParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.provider.param.WorkdayConnectionParameterGroup;
import com.garletia.connector.workday.extension.internal.metadata.sidecar.provider.AbstractCitizenValueProvider;
import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;
import com.garletia.connector.workday.extension.internal.operation.HumanResourcesOperations;
import com.garletia.connector.workday.extension.internal.operation.sidecar.CreateObjectOperation;
import com.garletia.connector.workday.extension.internal.operation.sidecar.CreateWorkerOperation;
import com.garletia.connector.workday.extension.internal.operation.sidecar.GetCustomerByIdOperation;
import com.garletia.connector.workday.extension.internal.operation.sidecar.GetObjectOperation;
import com.garletia.connector.workday.extension.internal.operation.sidecar.GetWorkerDetailsByIdOperation;
import com.garletia.connector.workday.extension.internal.operation.sidecar.UpdateJobRequisitionOperation;
import com.garletia.connector.workday.extension.internal.operation.sidecar.UpdateObjectOperation;
import com.garletia.connector.workday.extension.internal.operation.sidecar.sampledata.GetWorkerDetailsSampleDataProvider;
import com.garletia.connector.workday.extension.internal.source.sidecar.NewOrUpdatedRecordsSource;
import com.garletia.connector.workday.extension.internal.source.sidecar.sampledata.NewOrUpdateSourceSampleDataProvider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import loopback.workday.WorkdayServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionExecutionException;
import org.mule.runtime.api.el.MuleExpressionLanguage;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.connectivity.oauth.AuthorizationCodeState;
import org.mule.runtime.extension.api.runtime.source.PollContext;
import org.mule.sdk.api.data.sample.SampleDataException;
import org.mule.service.http.impl.service.JdkHttpService;
import org.mule.service.http.impl.tls.KeyStoreTlsContextFactory;
import org.mule.weave.v2.el.WeaveExpressionLanguage;

/**
 * The X509 and OAuth connections, the sidecar operations, and the paths that end in a DataWeave script.
 * The runtime's expression language is the DataWeave stand-in, which cannot run these scripts: those
 * tests check what reaches the script and that the stand-in's refusal comes out unchanged.
 */
class WorkdayProvidersAndSidecarTest {

  /**
   * Namespace declaration spliced into every XML literal so each fragment parses on its own.
   */
  private static final String WD = "xmlns:wd=\"urn:com.workday/bsvc\"";
  /**
   * Two workers under the same operation: the presence of 1001 and the absence of 1002 show that
   * only the first record reached a script.
   */
  private static final String WORKER_1 = "<wd:Worker " + WD + "><wd:Worker_Reference><wd:ID wd:type=\"WID\">w-1</wd:ID>"
      + "</wd:Worker_Reference><wd:Worker_Data><wd:Worker_ID>1001</wd:Worker_ID></wd:Worker_Data></wd:Worker>";
  private static final String WORKER_2 = "<wd:Worker " + WD + "><wd:Worker_Reference><wd:ID wd:type=\"WID\">w-2</wd:ID>"
      + "</wd:Worker_Reference><wd:Worker_Data><wd:Worker_ID>1002</wd:Worker_ID></wd:Worker_Data></wd:Worker>";

  private static WorkdayServer server;
  private static Path keyStore;

  /** What the connector handed the expression language: each script and its payload. */
  private final List<String> scripts = new ArrayList<>();
  /**
   * Same index as scripts: payloads.get(i) is the input that scripts.get(i) received. JUnit
   * creates a new instance for each test, so both lists start empty.
   */
  private final List<String> payloads = new ArrayList<>();
  /**
   * Records each evaluation, then forwards it. The payload stream is read to text first, which
   * drains it, so a new stream of the same text is bound for WeaveExpressionLanguage.
   */
  private final MuleExpressionLanguage weave = (script, context) -> {
    scripts.add(script);
    String payload = read((InputStream) context.lookup("payload").get().getValue());
    payloads.add(payload);
    return new WeaveExpressionLanguage().evaluate(script, BindingContext.builder()
        .addBinding("payload", new TypedValue<>(xml(payload), DataType.INPUT_STREAM)).build(), 0);
  };

  @BeforeAll
  static void startServer() throws Exception {
    // Read twice: as the TLS key store, and below to pull the certificate under alias "loopback".
    keyStore = Paths.get(WorkdayProvidersAndSidecarTest.class.getResource("/loopback.jks").toURI());
    server = new WorkdayServer("acme", keyStore, "changeit");
    server.addUser("isu", "secret");
    KeyStore store = KeyStore.getInstance("JKS");
    try (InputStream in = Files.newInputStream(keyStore)) {
      store.load(in, "changeit".toCharArray());
    }
    // Registers that certificate for user "signer", so requests signed with the key under alias
    // "loopback" and sent as "signer" are accepted.
    server.addCertificate("signer", store.getCertificate("loopback"));
    server.addRecord("Human_Resources", "Get_Workers", WORKER_1);
    server.addRecord("Human_Resources", "Get_Workers", WORKER_2);
    server.addRecord("Revenue_Management", "Get_Customers", "<wd:Customer " + WD + "><wd:Customer_Reference>"
        + "<wd:ID wd:type=\"WID\">c-9</wd:ID></wd:Customer_Reference><wd:Customer_Data><wd:Customer_Name>Globex"
        + "</wd:Customer_Name></wd:Customer_Data></wd:Customer>");
  }

  @AfterAll
  static void stopServer() {
    server.close();
  }

  /**
   * Shared wiring for every provider type. It does not initialise, so callers can add
   * type-specific groups first.
   */
  private static <P extends AbstractConnectionProvider> P wire(P provider, WorkdayConnectionParameterGroup params,
                                                                MuleExpressionLanguage weave)
      throws Exception {
    set(params, "hostName", server.getHostAndPort());
    set(params, "tenantName", "acme");
    set(params, "tlsContext", new KeyStoreTlsContextFactory(keyStore.toString(), "changeit", "JKS"));
    set(provider, "connectionParams", params);
    set(provider, "configName", "workday");
    set(provider, "httpService", new JdkHttpService());
    set(provider, "expressionExecutor", weave);
    // Last, so the values set above are kept and only unset optionals take their defaults.
    defaults(provider);
    return provider;
  }

  /**
   * Basic-auth provider with user "isu" and password "secret", initialised and ready to connect.
   */
  private WorkdayBasicAuthConnectionProvider basic() throws Exception {
    WorkdayBasicAuthConnectionProvider provider =
        wire(new WorkdayBasicAuthConnectionProvider(), set(set(new PasswordParameterGroup(), "userName", "isu"), "password",
                                                          "secret"), weave);
    provider.initialise();
    return provider;
  }

  private static WorkdayConfiguration config() throws Exception {
    WorkdayConfiguration config = defaults(set(new WorkdayConfiguration(), "defaultEncoding", "UTF-8"));
    config.initialise();
    return config;
  }

  private static InputStream xml(String s) {
    return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Rethrows IOException unchecked so the expression-language lambda can use it.
   */
  private static String read(InputStream in) {
    try {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    } catch (java.io.IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Sends a bare Get_Workers request and returns the full response text, which holds both workers.
   */
  private static String getWorkers(WorkdayConnection connection) throws Exception {
    return read(new HumanResourcesOperations().humanResources(config(), connection, "Get_Workers",
                                                              xml("<wd:Get_Workers_Request " + WD + "/>"), null,
                                                              new ResponseTimeoutParameterGroup())
        .getOutput());
  }

  @Test
  void x509ProviderSignsEachRequestWithTheKeystoreKey() throws Exception {
    // "signer" is the user the server tied to the key store certificate.
    UsernameParameterGroup params = set(new UsernameParameterGroup(), "userName", "signer");
    WorkdayX509AuthConnectionProvider provider = wire(new WorkdayX509AuthConnectionProvider(), params, weave);
    set(provider, "keyStoreParams", defaults(set(set(set(new KeyStoreParameterGroup(), "keyStorePath", "loopback.jks"),
                                                     "password", "changeit"), "alias", "loopback")));
    set(provider, "signatureParams", new com.garletia.connector.workday.extension.internal.connection.provider.param
        .SignatureParameterGroup());
    // Initialised only after the key store and signature groups are set.
    provider.initialise();
    try {
      // 1002 appears only if the signed request was accepted and answered with the full worker
      // list.
      assertTrue(getWorkers(provider.connect()).contains("1002"));
    } finally {
      provider.dispose();
    }
  }

  @Test
  void oauthProviderSendsTheTokenOfTheAuthorizationCodeState() throws Exception {
    // A plain parameter group with no user name or password; the caller's identity comes from the
    // token.
    WorkdayOAuthCodeConnectionProvider provider =
        wire(new WorkdayOAuthCodeConnectionProvider(), new WorkdayConnectionParameterGroup(), weave);
    // Issued by the server for "isu", so the connection acts as that user.
    String token = server.issueAccessToken("isu");
    set(provider, "authorizationCodeState", new AuthorizationCodeState() {

      @Override
      public String getAccessToken() {
        return token;
      }

      @Override
      public String getResourceOwnerId() {
        return "isu";
      }
    });
    provider.initialise();
    try {
      // The token is accepted when the response lists worker 1001.
      assertTrue(getWorkers(provider.connect()).contains("1001"));
    } finally {
      provider.dispose();
    }
  }

  @Test
  void sidecarReadsAnswerTheRecordWithTheGivenWid() throws Exception {
    WorkdayBasicAuthConnectionProvider provider = basic();
    try {
      WorkdayConnection connection = provider.connect();
      // Asks for WID "w-2"; the answer must hold worker 1002 and not 1001.
      String worker = read(new GetObjectOperation().getObject(config(), connection, "WORKERS", "w-2",
                                                              new ResponseTimeoutParameterGroup())
          .getOutput());
      assertTrue(worker.contains("1002") && !worker.contains("1001"), worker);
      // The customer with WID "c-9" comes back inside a Get_Customers_Response.
      String customer = read(new GetCustomerByIdOperation().getCustomerById(config(), connection, "c-9",
                                                                            new ResponseTimeoutParameterGroup())
          .getOutput());
      assertTrue(customer.contains("Get_Customers_Response") && customer.contains("Globex"), customer);
    } finally {
      provider.dispose();
    }
  }

  @Test
  void sidecarWritesGoToTheServiceAndOperationOfTheirType() throws Exception {
    WorkdayBasicAuthConnectionProvider provider = basic();
    try {
      WorkdayConnection connection = provider.connect();
      // JOB_REQUISITIONS routes the create to Recruiting / Create_Job_Requisition; the server's
      // answer includes an Event_Reference.
      String created = read(new CreateObjectOperation().createObject(config(), connection, "JOB_REQUISITIONS",
                                                                     xml("<wd:Create_Job_Requisition_Request " + WD
                                                                         + "><wd:Job_Posting_Title>Welder</wd:Job_Posting_Title>"
                                                                         + "</wd:Create_Job_Requisition_Request>"),
                                                                     new ResponseTimeoutParameterGroup())
          .getOutput());
      assertTrue(created.contains("Create_Job_Requisition_Response") && created.contains("Event_Reference"), created);
      // WORKERS routes the update to Human_Resources / Change_Personal_Information.
      new UpdateObjectOperation().updateObject(config(), connection, "WORKERS",
                                               xml("<wd:Change_Personal_Information_Request " + WD + "/>"),
                                               new ResponseTimeoutParameterGroup());
      // Goes to Staffing / Hire_Employee.
      new CreateWorkerOperation().createWorker(config(), connection, xml("<wd:Hire_Employee_Request " + WD + "/>"),
                                               new ResponseTimeoutParameterGroup());
      // Goes to Recruiting / Edit_Job_Requisition.
      new UpdateJobRequisitionOperation().updateJobRequisition(config(), connection,
                                                               xml("<wd:Edit_Job_Requisition_Request " + WD + "/>"),
                                                               new ResponseTimeoutParameterGroup());
      // getReceived lists the bodies the server got for each service and operation. One entry each
      // shows every write reached the expected endpoint exactly once.
      assertTrue(server.getReceived("Recruiting", "Create_Job_Requisition").get(0).contains("Welder"));
      assertEquals(1, server.getReceived("Human_Resources", "Change_Personal_Information").size());
      assertEquals(1, server.getReceived("Staffing", "Hire_Employee").size());
      assertEquals(1, server.getReceived("Recruiting", "Edit_Job_Requisition").size());
    } finally {
      provider.dispose();
    }
  }

  @Test
  void workerDetailsHandTheOneWorkerToTheScript() throws Exception {
    WorkdayBasicAuthConnectionProvider provider = basic();
    try {
      // The script's exception must come out of the operation as an ExpressionExecutionException,
      // not wrapped in another type.
      ExpressionExecutionException refused = assertThrows(ExpressionExecutionException.class, () -> new GetWorkerDetailsByIdOperation()
          .getWorkerDetailsById(config(), provider.connect(), "w-1", new ResponseTimeoutParameterGroup()));
      assertTrue(refused.getMessage().contains("DataWeave stand-in"), refused.getMessage());
      // Exactly one evaluation, using the operation's own worker-details script.
      assertEquals(List.of(GetWorkerDetailsByIdOperation.GET_WORKER_DETAILS_SCRIPT), scripts);
      // The script received a Get_Workers_Response holding only worker w-1.
      assertTrue(payloads.get(0).startsWith("<wd:Get_Workers_Response") && payloads.get(0).contains("1001")
          && !payloads.get(0).contains("1002"), payloads.get(0));
    } finally {
      provider.dispose();
    }
  }

  @Test
  void sampleDataProvidersFetchOneRecordForTheirScript() throws Exception {
    WorkdayBasicAuthConnectionProvider provider = basic();
    try {
      GetWorkerDetailsSampleDataProvider workerDetails = new GetWorkerDetailsSampleDataProvider();
      set(set(workerDetails, "connection", provider.connect()), "config", config());
      // A script failure in the provider surfaces as a SampleDataException whose cause is the
      // expression-language exception.
      SampleDataException failed = assertThrows(SampleDataException.class, workerDetails::getSample);
      assertTrue(failed.getCause() instanceof ExpressionExecutionException, String.valueOf(failed.getCause()));

      // This provider also needs objectType to choose its request and script.
      NewOrUpdateSourceSampleDataProvider records = new NewOrUpdateSourceSampleDataProvider();
      set(set(set(records, "connection", provider.connect()), "config", config()), "objectType", "WORKERS");
      assertThrows(SampleDataException.class, records::getSample);

      // Index 1 because the worker-details provider above made the first recorded evaluation.
      assertEquals(NewOrUpdateSourceSampleDataProvider.GET_WORKER_DETAILS_SCRIPT, scripts.get(1));
      // Every recorded payload holds worker 1001 and not 1002, so each provider's request returned
      // only the first record.
      for (String payload : payloads) {
        assertTrue(payload.startsWith("<wd:Get_Workers_Response") && payload.contains("1001")
            && !payload.contains("1002"), payload);
      }
    } finally {
      provider.dispose();
    }
  }

  @Test
  void newOrUpdatedRecordsSourceHandsEachRecordToTheScriptAsAResponse() throws Exception {
    WorkdayBasicAuthConnectionProvider provider = basic();
    NewOrUpdatedRecordsSource source = new NewOrUpdatedRecordsSource();
    set(source, "config", config());
    set(source, "connectionProvider", (ConnectionProvider<WorkdayConnection>) provider);
    set(source, "objectType", "WORKERS");
    set(source, "responseTimeoutParameterGroup", new ResponseTimeoutParameterGroup());
    try {
      // Runs doStart: the default configuration's zone must start with "UTC", and with no
      // updatedFrom the range starts 15 seconds before now.
      source.onStart(null);
      // accept passes a null item. Java evaluates the call's arguments before checking the
      // receiver, so the transform runs first and its exception propagates instead of a
      // NullPointerException.
      assertThrows(ExpressionExecutionException.class, () -> source.poll(new PollContext<InputStream, Void>() {

        @Override
        public PollItemStatus accept(java.util.function.Consumer<PollItem<InputStream, Void>> consumer) {
          consumer.accept(null);
          return PollItemStatus.ACCEPTED;
        }

        @Override
        public boolean isSourceStopping() {
          return false;
        }

        @Override
        public java.util.Optional<java.io.Serializable> getWatermark() {
          return java.util.Optional.empty();
        }

        @Override
        public void onConnectionException(org.mule.runtime.api.connection.ConnectionException exception) {
          throw new IllegalStateException(exception);
        }
      }));
      // Releases the source's connection before the provider is disposed.
      source.onStop();
    } finally {
      provider.dispose();
    }
    // Exactly one record reached the script, and it received the worker-details script.
    assertEquals(List.of(NewOrUpdateSourceSampleDataProvider.GET_WORKER_DETAILS_SCRIPT), scripts);
    // The script reads payload.wd#Get_Workers_Response.wd#Response_Data.wd#Worker.
    assertTrue(payloads.get(0).startsWith("<wd:Get_Workers_Response") && payloads.get(0).contains("<wd:Response_Data><wd:Worker")
        && payloads.get(0).contains("1001"), payloads.get(0));
  }

  @Test
  void valueProviderHandsTheFirstPageToItsScript() throws Exception {
    WorkdayBasicAuthConnectionProvider provider = basic();
    // The class is abstract, so the trailing {} makes an anonymous subclass. Its request template
    // takes the version and the page number, and its script maps each worker to its WID and
    // Worker_ID.
    AbstractCitizenValueProvider workers = new AbstractCitizenValueProvider("%dw 2.0\noutput application/json\nns wd urn:com.workday/bsvc\n---\n"
        + "payload.wd#Get_Workers_Response.wd#Response_Data.*wd#Worker map { WID: $.wd#Worker_Reference.wd#ID, "
        + "Worker_ID: $.wd#Worker_Data.wd#Worker_ID }", "<wd:Get_Workers_Request " + WD + " wd:version=\"%s\"><wd:Response_Filter><wd:Page>%s</wd:Page>"
            + "</wd:Response_Filter></wd:Get_Workers_Request>", "Get_Workers", ApiVersionServiceType.HUMAN_RESOURCES,
        "Worker_ID", true, null) {};
    set(set(workers, "connection", provider.connect()), "config", config());
    try {
      // resolve fails with the script's exception, after the request has been sent and the payload
      // recorded.
      assertThrows(ExpressionExecutionException.class, workers::resolve);
    } finally {
      provider.dispose();
    }
    // The request was built with page 1, and the whole page holding both workers was passed to the
    // script.
    assertTrue(payloads.get(0).contains("<wd:Page>1</wd:Page>") && payloads.get(0).contains("1001")
        && payloads.get(0).contains("1002"), payloads.get(0));
  }
}
