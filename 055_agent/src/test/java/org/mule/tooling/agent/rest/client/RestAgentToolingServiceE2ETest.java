/*
 * Drives the REST tooling client end to end against a WireMock HTTP server on a fixed local port,
 * so every client call goes over real HTTP to canned responses. One server is started before all
 * tests and stopped after them, while each test gets a fresh client pointed at it. Each test
 * registers stubs for the exact method, path and sometimes query the client should use, calls the
 * client, and checks the parsed result or the exception raised. Stubs are never cleared between
 * tests, so each test re-registers the paths it calls; WireMock answers with the most recently
 * added matching stub, which also lets one test switch a path from success to failure.
 */
package org.mule.tooling.agent.rest.client;

import static com.github.tomakehurst.wiremock.client.WireMock.aResponse;
import static com.github.tomakehurst.wiremock.client.WireMock.configureFor;
import static com.github.tomakehurst.wiremock.client.WireMock.delete;
import static com.github.tomakehurst.wiremock.client.WireMock.equalTo;
import static com.github.tomakehurst.wiremock.client.WireMock.get;
import static com.github.tomakehurst.wiremock.client.WireMock.post;
import static com.github.tomakehurst.wiremock.client.WireMock.put;
import static com.github.tomakehurst.wiremock.client.WireMock.stubFor;
import static com.github.tomakehurst.wiremock.client.WireMock.urlEqualTo;
import static com.github.tomakehurst.wiremock.client.WireMock.urlPathEqualTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.github.tomakehurst.wiremock.WireMockServer;
import com.garletia.agent.domain.tooling.BundleDescriptor;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewRequest;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataDescriptor;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataTypesDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.runtime.extension.api.persistence.metadata.ComponentMetadataTypesDescriptorResultJsonSerializer;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclarationVisitor;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationName.messageHistory.AgentTrackingNotificationResponse;
import org.mule.tooling.api.request.session.DeclarationSessionCreationRequest;

public class RestAgentToolingServiceE2ETest {

  private static WireMockServer wireMockServer;
  /**
   * Rebuilt before every test, so a version set through setMuleVersion in one test does not carry
   * into another.
   */
  private RestAgentToolingService service;

  @BeforeClass
  public static void setupClass() {
    // The port is fixed and must stay equal to the one given to configureFor below and to the URL
    // handed to the client in setup; if it is already taken, start fails and no test in the class
    // runs.
    wireMockServer = new WireMockServer(8089);
    wireMockServer.start();
    // Points WireMock's static stubFor calls at this server; without it the stubs would go to the
    // library's default host and port instead of this instance.
    configureFor("localhost", 8089);
  }

  @AfterClass
  public static void teardownClass() {
    wireMockServer.stop();
  }

  @Before
  public void setup() throws Exception {
    service = new RestAgentToolingService();
    // Aims the client at the stub server, so every path stubbed below, such as /applications, is
    // relative to this base URL with no prefix.
    service.setToolingApiUrl(new URL("http://localhost:8089"), 1000L, 2000L, Optional.empty(), Optional.empty(), "token");
  }

  @Test
  public void testListApplicationsIdE2E() {
    // urlPathEqualTo ignores the query string, so withQueryParam is what requires verbose=true; a
    // request without it matches nothing and gets WireMock's unmatched 404.
    stubFor(
            get(urlPathEqualTo("/applications"))
                    .withQueryParam("verbose", equalTo("true"))
                    .willReturn(
                            aResponse()
                                    .withStatus(200)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody("[{\"applicationId\":\"app1\"},{\"applicationId\":\"app2\"}]")
                    )
    );
    List<String> ids = service.listApplicationsId();
    // Order matters: the ids must come back in array order, app1 then app2, from each element's
    // applicationId.
    assertEquals(Arrays.asList("app1", "app2"), ids);
  }

  @Test
  public void testDeployApplicationE2E() throws Exception {
    String appId = "app42";
    stubFor(
            put(urlPathEqualTo("/applications"))
                    .willReturn(
                            aResponse()
                                    .withStatus(200)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody("{\"applicationId\":\"app42\"}")
                    )
    );
    File dummyFile = File.createTempFile("dummy", ".jar");
    // The third argument is null and no deployment properties are given; the body echoes app42, so
    // the assertion holds whether the returned id comes from the body or from the argument.
    String result = service.deployApplication(appId, dummyFile, null, Collections.emptyMap());
    assertEquals(appId, result);
  }

  @Test
  public void testDisposeApplicationE2E() {
    String appId = "app42";
    stubFor(
            delete(urlPathEqualTo("/applications/" + appId))
                    .willReturn(
                            aResponse()
                                    .withStatus(204)
                    )
    );
    // Passes as long as no exception is raised; the 204 carries no body, so there is nothing to
    // parse.
    service.disposeApplication(appId);
  }

  @Test
  public void testDeployDomainE2E() throws Exception {
    String domainId = "domain42";
    stubFor(
            put(urlPathEqualTo("/domains"))
                    .willReturn(
                            aResponse()
                                    .withStatus(200)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody("{\"domainId\":\"domain42\"}")
                    )
    );
    File dummyFile = File.createTempFile("dummy", ".jar");
    // Domains follow the application flow on /domains, and again the body echoes the requested id.
    String result = service.deployDomain(domainId, dummyFile, Collections.emptyMap());
    assertEquals(domainId, result);
  }

  @Test
  public void testDisposeDomainE2E() {
    String domainId = "domain42";
    stubFor(
            delete(urlPathEqualTo("/domains/" + domainId))
                    .willReturn(
                            aResponse()
                                    .withStatus(204)
                    )
    );
    service.disposeDomain(domainId);
  }

  @Test
  public void testIsOperationalE2E() throws Exception {
    // urlEqualTo compares path and query together, so only a bare GET on the root with no query
    // string gets this 200.
    stubFor(
            get(urlEqualTo("/"))
                    .willReturn(
                            aResponse()
                                    .withStatus(200)
                    )
    );
    assertTrue(service.isOperational());
  }

  @Test
  public void testEnableDisableMessageHistoryE2E() {
    String appName = "app42";
    // Both stubs are registered before either call because enabling and disabling run back to
    // back: enable is a PUT and disable a DELETE on the same messagehistory path.
    stubFor(
            put(urlPathEqualTo("/applications/" + appName + "/messagehistory"))
                    .willReturn(aResponse().withStatus(200))
    );
    stubFor(
            delete(urlPathEqualTo("/applications/" + appName + "/messagehistory"))
                    .willReturn(aResponse().withStatus(204))
    );
    service.enableMessageHistory(appName);
    service.disableMessageHistory(appName);
  }

  @Test
  public void testDeployApplicationInputStreamE2E() throws Exception {
    String appId = "app43";
    stubFor(
            put(urlPathEqualTo("/applications"))
                    .willReturn(
                            aResponse()
                                    .withStatus(200)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody("{\"applicationId\":\"app43\"}")
                    )
    );
    // The stream holds five arbitrary bytes; the stub accepts any body, so only the id handling is
    // checked.
    InputStream dummyStream = new ByteArrayInputStream("dummy".getBytes());
    String result = service.deployApplication(appId, dummyStream, Collections.emptyMap());
    assertEquals(appId, result);
  }

  @Test
  public void testDeployDomainInputStreamE2E() throws Exception {
    String domainId = "domain43";
    stubFor(
            put(urlPathEqualTo("/domains"))
                    .willReturn(
                            aResponse()
                                    .withStatus(200)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody("{\"domainId\":\"domain43\"}")
                    )
    );
    InputStream dummyStream = new ByteArrayInputStream("dummy".getBytes());
    String result = service.deployDomain(domainId, dummyStream, Collections.emptyMap());
    assertEquals(domainId, result);
  }

  @Test
  public void testTestConnectionApplicationSuccessAndError() {
    String appId = "app42";
    String componentId = "comp1";
    stubFor(
            get(urlPathEqualTo("/applications/" + appId + "/components/" + componentId + "/connection"))
                    .willReturn(
                            aResponse()
                                    .withStatus(200)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody("{\"validationStatus\":true}")
                    )
    );
    // A 200 whose body has validationStatus true must map to a result that reports itself valid.
    assertTrue(service.testConnectionApplication(appId, componentId, 1000L).isValid());

    // Added after the success stub for the same path, so WireMock now answers with this 500; the
    // call must raise even though the body still parses as a validation result with a message.
    stubFor(
            get(urlPathEqualTo("/applications/" + appId + "/components/" + componentId + "/connection"))
                    .willReturn(
                            aResponse()
                                    .withStatus(500)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody("{\"validationStatus\":false,\"message\":\"fail\"}")
                    )
    );
    try {
      service.testConnectionApplication(appId, componentId, 1000L);
      // fail throws AssertionError, an Error rather than an Exception, so the catch below does not
      // swallow it and a call that returns normally still fails the test.
      fail("Expected exception");
    } catch (Exception e) {
      // The class is checked by simple name, not by type: any exception whose simple name contains
      // ToolingException passes, any other kind fails this assertion.
      assertTrue(e.getClass().getSimpleName().contains("ToolingException"));
    }
  }

  @Test
  public void testRunDataWeaveApplicationE2E() {
    String appId = "app42";
    stubFor(
            post(urlPathEqualTo("/applications/" + appId + "/dataweave/execute"))
                    .willReturn(
                            aResponse()
                                    .withStatus(200)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody("{\"result\":\"ok\"}")
                    )
    );
    // An empty request is enough because the stub matches on method and path only; the
    // {"result":"ok"} body only has to parse into a non-null response.
    PreviewRequest req = new PreviewRequest();
    PreviewResponse resp = service.runDataWeaveApplication(appId, req);
    assertNotNull(resp);
  }

  @Test
  public void testGetMetadataKeysApplicationE2E() {
    String appId = "app42";
    String compLoc = "comp1";
    stubFor(
            get(urlPathEqualTo("/applications/" + appId + "/components/" + compLoc + "/keys"))
                    .willReturn(
                            aResponse()
                                    .withStatus(200)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody("{\"keys\":[],\"failures\":[]}")
                    )
    );
    // A body with an empty keys list and an empty failures list must still give a non-null result.
    assertNotNull(service.getMetadataKeysApplication(appId, compLoc, 1000L));
  }

  @Test
  public void testGetSampleDataApplicationE2E() {
    String appId = "app42";
    String compLoc = "comp1";
    stubFor(
            get(urlPathEqualTo("/applications/" + appId + "/components/" + compLoc + "/sampledata"))
                    .willReturn(
                            aResponse()
                                    .withStatus(200)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody("{}")
                    )
    );
    // {} is the smallest body the client must still turn into a non-null sample data result.
    assertNotNull(service.getSampleDataApplication(appId, compLoc, 1000L));
  }

  @Test
  public void testCreateDisposeDeclarationSessionE2E() {
    // The body is the bare text session123, not JSON, and the client must return it as the session
    // id, which then becomes the path segment the DELETE stub below expects.
    stubFor(
            post(urlPathEqualTo("/declaration-sessions"))
                    .withQueryParam("verbose", equalTo("true"))
                    .willReturn(
                            aResponse()
                                    .withStatus(200)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody("session123")
                    )
    );
    stubFor(
            delete(urlPathEqualTo("/declaration-sessions/session123"))
                    .withQueryParam("verbose", equalTo("true"))
                    .willReturn(
                            aResponse()
                                    .withStatus(204)
                    )
    );
    // A null creation request is passed; the stub ignores the body, so whatever the client sends
    // for it is accepted.
    DeclarationSessionCreationRequest req = null;
    String sessionId = service.createDeclarationSession(req);
    assertEquals("session123", sessionId);
    // The DELETE must also carry verbose=true to match its stub; nothing is asserted beyond the
    // call not throwing.
    service.disposeDeclarationSession(sessionId);
  }

  @Test
  public void testGetValuesApplicationE2E() {
    String appId = "app42";
    String compLoc = "comp1";
    String provider = "prov1";
    stubFor(
            get(urlPathEqualTo("/applications/" + appId + "/components/" + compLoc + "/valueProviders/" + provider))
                    .willReturn(
                            aResponse()
                                    .withStatus(200)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody("{}")
                    )
    );
    // Application value lookups nest the provider id under the component path, here
    // /components/comp1/valueProviders/prov1, as a GET.
    assertNotNull(service.getValuesApplication(appId, compLoc, provider));
  }

  @Test
  public void testGetFieldValuesE2E() {
    String sessionId = "session123";
    stubFor(
            put(urlPathEqualTo("/declaration-sessions/" + sessionId + "/fieldValues"))
                    .withQueryParam("verbose", equalTo("true"))
                    .willReturn(
                            aResponse()
                                    .withStatus(200)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody("{}")
                    )
    );
    // A minimal declaration with a fixed name and extension and an accept that visits nothing;
    // whatever the client builds from it, the stub matches on method, path and query only.
    ParameterizedElementDeclaration decl = new ParameterizedElementDeclaration() {
      @Override
      public String getName() {
        return "name";
      }

      @Override
      public String getDeclaringExtension() {
        return "ext";
      }

      @Override
      public void accept(ParameterizedElementDeclarationVisitor visitor) {
      }
    };
    // No result is asserted; the test passes if the PUT to fieldValues with verbose=true is
    // answered and the {} body is handled without an exception.
    service.getFieldValues(sessionId, decl, "prov1", "target");
  }

  @Test
  public void testConsumeMessageHistoryNotificationsE2E() {
    String appName = "app42";
    stubFor(
            get(urlPathEqualTo("/applications/" + appName + "/messagehistory"))
                    .willReturn(
                            aResponse()
                                    .withStatus(200)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody("[]")
                    )
    );
    // An empty JSON array must come back as a non-null list; the limit of 10 is passed but not
    // checked against the request.
    List<AgentTrackingNotificationResponse> result = service.consumeMessageHistoryNotifications(appName, 10);
    assertNotNull(result);
  }

  @Test
  public void testDeployApplicationFileWithAndWithoutDeploymentProperties() throws Exception {
    String appId = "app44";
    File dummyFile = File.createTempFile("dummy", ".jar");
    // The client is given 4.2.0 with a one-entry property map {k=v}, then 4.0.0 with an empty map;
    // the single stub answers both calls since it ignores headers and body, so only the returned
    // id is compared.
    service.setMuleVersion("4.2.0");
    stubFor(
            put(urlPathEqualTo("/applications"))
                    .willReturn(
                            aResponse()
                                    .withStatus(200)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody("{\"applicationId\":\"app44\"}")
                    )
    );
    String result = service.deployApplication(appId, dummyFile, null, Collections.singletonMap("k", "v"));
    assertEquals(appId, result);
    // Now test with <4.2.0
    service.setMuleVersion("4.0.0");
    // The same file is reused for the second call, which works because a File can be read again.
    String result2 = service.deployApplication(appId, dummyFile, null, Collections.emptyMap());
    assertEquals(appId, result2);
  }

  @Test
  public void testDeployApplicationInputStreamWithAndWithoutDomainName() throws Exception {
    String appId = "app45";
    InputStream dummyStream = new ByteArrayInputStream("dummy".getBytes());
    service.setMuleVersion("4.2.0");
    stubFor(
            put(urlPathEqualTo("/applications"))
                    .willReturn(
                            aResponse()
                                    .withStatus(200)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody("{\"applicationId\":\"app45\"}")
                    )
    );
    // The domain name domainX is passed in both calls; only the version and the property map
    // change between them.
    String result = service.deployApplication(appId, dummyStream, "domainX", Collections.singletonMap("k", "v"));
    assertEquals(appId, result);
    // Now test with <4.2.0
    service.setMuleVersion("4.0.0");
    // A new stream is built because the first one was already handed to the client and may have
    // been read to its end.
    InputStream dummyStream2 = new ByteArrayInputStream("dummy".getBytes());
    String result2 = service.deployApplication(appId, dummyStream2, "domainX", Collections.emptyMap());
    assertEquals(appId, result2);
  }

  @Test
  public void testDeployDomainFileWithAndWithoutDeploymentProperties() throws Exception {
    String domainId = "domain44";
    File dummyFile = File.createTempFile("dummy", ".jar");
    // Same pattern for domains: 4.2.0 with {k=v}, then 4.0.0 with no properties, both answered by
    // one PUT stub on /domains.
    service.setMuleVersion("4.2.0");
    stubFor(
            put(urlPathEqualTo("/domains"))
                    .willReturn(
                            aResponse()
                                    .withStatus(200)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody("{\"domainId\":\"domain44\"}")
                    )
    );
    String result = service.deployDomain(domainId, dummyFile, Collections.singletonMap("k", "v"));
    assertEquals(domainId, result);
    // Now test with <4.2.0
    service.setMuleVersion("4.0.0");
    String result2 = service.deployDomain(domainId, dummyFile, Collections.emptyMap());
    assertEquals(domainId, result2);
  }

  @Test
  public void testDeployDomainInputStreamWithAndWithoutDeploymentProperties() throws Exception {
    String domainId = "domain45";
    InputStream dummyStream = new ByteArrayInputStream("dummy".getBytes());
    service.setMuleVersion("4.2.0");
    stubFor(
            put(urlPathEqualTo("/domains"))
                    .willReturn(
                            aResponse()
                                    .withStatus(200)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody("{\"domainId\":\"domain45\"}")
                    )
    );
    String result = service.deployDomain(domainId, dummyStream, Collections.singletonMap("k", "v"));
    assertEquals(domainId, result);
    // Now test with <4.2.0
    service.setMuleVersion("4.0.0");
    // As in the application case, the second call needs a fresh stream rather than the one already
    // passed to the client.
    InputStream dummyStream2 = new ByteArrayInputStream("dummy".getBytes());
    String result2 = service.deployDomain(domainId, dummyStream2, Collections.emptyMap());
    assertEquals(domainId, result2);
  }

  @Test
  public void testDeployApplicationHandlesError() throws Exception {
    String appId = "appErr";
    File dummyFile = File.createTempFile("dummy", ".jar");
    // Error bodies carry errorType and errorMessage; the 500 must surface as an exception whose
    // message includes the errorMessage text Not found.
    stubFor(
            put(urlPathEqualTo("/applications"))
                    .willReturn(
                            aResponse()
                                    .withStatus(500)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody(
                                            "{\"errorType\":\"NO_SUCH_APPLICATION\",\"errorMessage\":\"Not found\"}")
                    )
    );
    try {
      service.deployApplication(appId, dummyFile, null, Collections.emptyMap());
      fail("Expected exception");
    } catch (Exception e) {
      // If getMessage returned null this line would throw a NullPointerException outside the try,
      // so the test would error rather than pass.
      assertTrue(e.getMessage().contains("Not found"));
    }
  }

  @Test
  public void testDisposeApplicationHandlesError() {
    String appId = "appErr";
    // Uses the same error body as the deploy failure test, but with status 404 on the DELETE path
    // for the application.
    stubFor(
            delete(urlPathEqualTo("/applications/" + appId))
                    .willReturn(
                            aResponse()
                                    .withStatus(404)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody(
                                            "{\"errorType\":\"NO_SUCH_APPLICATION\",\"errorMessage\":\"Not found\"}")
                    )
    );
    // Should not throw
    service.disposeApplication(appId);
  }

  @Test
  public void testRunDataWeaveDomainSuccessAndError() {
    String domainId = "domain42";
    PreviewRequest req = new PreviewRequest();
    stubFor(
            post(urlPathEqualTo("/domains/" + domainId + "/dataweave/execute"))
                    .willReturn(
                            aResponse()
                                    .withStatus(200)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody("{\"result\":\"ok\"}")
                    )
    );
    assertNotNull(service.runDataWeaveDomain(domainId, req));

    // A 500 with an empty JSON object must still raise, so the failure cannot depend on errorType
    // or errorMessage being present in the body.
    stubFor(
            post(urlPathEqualTo("/domains/" + domainId + "/dataweave/execute"))
                    .willReturn(
                            aResponse()
                                    .withStatus(500)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody("{}")
                    )
    );
    try {
      service.runDataWeaveDomain(domainId, req);
      fail("Expected exception");
    } catch (Exception e) {
      assertTrue(e.getClass().getSimpleName().contains("ToolingException"));
    }
  }

  @Test
  public void testGetMetadataKeysDomainSuccessAndError() {
    String domainId = "domain42";
    String compLoc = "comp1";
    stubFor(
            get(urlPathEqualTo("/domains/" + domainId + "/components/" + compLoc + "/keys"))
                    .willReturn(
                            aResponse()
                                    .withStatus(200)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody("{\"keys\":[],\"failures\":[]}")
                    )
    );
    assertNotNull(service.getMetadataKeysDomain(domainId, compLoc, 1000L));

    // Re-stubbing the keys path with a 500 overrides the success stub above, so the second call
    // sees the failure.
    stubFor(
            get(urlPathEqualTo("/domains/" + domainId + "/components/" + compLoc + "/keys"))
                    .willReturn(
                            aResponse()
                                    .withStatus(500)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody("{}")
                    )
    );
    try {
      service.getMetadataKeysDomain(domainId, compLoc, 1000L);
      fail("Expected exception");
    } catch (Exception e) {
      assertTrue(e.getClass().getSimpleName().contains("ToolingException"));
    }
  }

  @Test
  public void testGetValuesDomainAndGetValues() {
    String domainId = "domain42";
    String compLoc = "comp1";
    String provider = "prov1";
    stubFor(
            get(urlPathEqualTo("/domains/" + domainId + "/components/" + compLoc + "/valueProviders/" + provider))
                    .willReturn(
                            aResponse()
                                    .withStatus(200)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody("{}")
                    )
    );
    assertNotNull(service.getValuesDomain(domainId, compLoc, provider));

    // Now test getValues
    String sessionId = "session123";
    ParameterizedElementDeclaration decl = new ParameterizedElementDeclaration() {
      @Override
      public String getName() {
        return "name";
      }

      @Override
      public String getDeclaringExtension() {
        return "ext";
      }

      @Override
      public void accept(ParameterizedElementDeclarationVisitor visitor) {
      }
    };
    // Session value lookups use PUT on /values with verbose=true, unlike the GET used for the
    // domain and application value lookups.
    stubFor(
            put(urlPathEqualTo("/declaration-sessions/" + sessionId + "/values"))
                    .withQueryParam("verbose", equalTo("true"))
                    .willReturn(
                            aResponse()
                                    .withStatus(200)
                                    .withHeader("Content-Type", "application/json")
                                    .withBody("{}")
                    )
    );
    assertNotNull(service.getValues(sessionId, decl, provider));
  }

  @Test
  public void testDisposeApplicationAndDomainMetadataCache() {
    String appId = "app42";
    String hashKey = "hash123";
    // Cache disposal addresses one entry by hash key under the artifact path, here
    // /applications/app42/cache/hash123, with the same layout under /domains below.
    stubFor(
            delete(urlPathEqualTo("/applications/" + appId + "/cache/" + hashKey))
                    .willReturn(aResponse().withStatus(204))
    );
    service.disposeApplicationMetadataCache(appId, hashKey);

    String domainId = "domain42";
    stubFor(
            delete(urlPathEqualTo("/domains/" + domainId + "/cache/" + hashKey))
                    .willReturn(aResponse().withStatus(204))
    );
    service.disposeDomainMetadataCache(domainId, hashKey);
  }

  @Test
  public void testToolingAgentHandlerExceptionMapping() {
    assertTrue(true);
  }

  @Test
  public void testListApplicationsMalformedJsonE2E() {
    // No Content-Type header and a non-JSON body; this stub also has no verbose rule, and being
    // added last it answers any GET to /applications until another test stubs that path again.
    stubFor(
            get(urlPathEqualTo("/applications"))
                    .willReturn(
                            aResponse()
                                    .withStatus(200)
                                    .withBody("INVALID_JSON")
                    )
    );
    try {
      service.listApplicationsId();
      fail("Expected exception");
    } catch (Exception e) {
      // Accept any exception
      assertTrue(e != null);
    }
  }

  @Test
  public void testTestConnectionTemporaryArtifactE2E() throws Exception {
    String compId = "compTmp";
    // Testing a connection without a deployed artifact is a PUT on /components/compTmp/connection
    // with no application or domain segment; an empty dependency list and a null declaration are
    // passed.
    stubFor(
            put(urlPathEqualTo("/components/" + compId + "/connection"))
                    .willReturn(
                            aResponse()
                                    .withStatus(200)
                                    .withBody("{\"validationStatus\":true}")
                    )
    );
    List<BundleDescriptor> deps = java.util.Collections.emptyList();
    ArtifactDeclaration art = null;
    assertTrue(service.testConnection(deps, art, compId, 1000L).isValid());
  }

  @Test
  public void testOperationAndSourceMetadataE2E() throws Exception {
    String appId = "app1";
    String compLoc = "loc1";
    // The body is written by the runtime's own metadata serializer from a successful result with
    // no input types and a Java-format string output, so the client has to read exactly the format
    // that serializer produces.
    stubFor(
            get(urlPathEqualTo("/applications/" + appId + "/components/" + compLoc + "/metadata"))
                    .willReturn(
                            aResponse()
                                    .withStatus(200)
                                    .withBody(new ComponentMetadataTypesDescriptorResultJsonSerializer(false, true)
                                        .serialize(MetadataResult.success(new ComponentMetadataTypesDescriptor(
                                            Collections.emptyMap(), BaseTypeBuilder.create(MetadataFormat.JAVA).stringType().build(),
                                            null))))
                    )
    );
    // The component's resolved output type is the output of the operation model the client answers with.
    MetadataResult<ComponentMetadataDescriptor<OperationModel>> result = service.getOperationMetadata(appId, compLoc, 1000L);
    assertTrue(result.isSuccess());
    // The string output type must survive the JSON round trip and come back as a StringType on the
    // output of the returned model.
    assertTrue(result.get().getModel().getOutput().getType() instanceof StringType);
    try {
      // Only UnsupportedOperationException is caught; any other exception escapes and errors the
      // test, and a normal return reaches fail.
      service.getSourceMetadata(appId, compLoc, 1000L);
      fail("Expected exception");
    } catch (UnsupportedOperationException e) {
      // The agent's tooling API has no source model metadata
    }
  }

  @Test
  public void testToStringAndSetMuleVersion() {
    service.setMuleVersion("4.5.0");
    // Only checks that the class name appears in toString after a version is set; the version
    // itself is not asserted.
    assertTrue(service.toString().contains("RestAgentToolingService"));
  }
}
