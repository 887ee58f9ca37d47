/*
 * Each test starts its own loopback server and a basic provider that logs in as that server's one
 * user, then tears both down. The test first creates an Account so the Apex method has a record to
 * find. It then sends a hand-written SOAP body naming the class and method, and parses the
 * returned stream as namespace-aware XML to check both the response element and the id it carries.
 */
package org.mule.extension.salesforce.internal.connection.provider;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyMap;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.extension.salesforce.api.ApexSoapMetadataKey;
import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.operation.apex.InvokeApexSoapMethodOperation;
import org.mule.extension.salesforce.internal.operation.core.CreateOperation;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.w3c.dom.Element;

import loopback.salesforce.SalesforceServer;

/** An Apex web service method called through the connector's SOAP client, with the session of the basic connection. */
class ApexSoapLoopbackTest {

  /**
   * One ten-second read timeout serves both the create and the Apex call.
   */
  private final ReadTimeoutParams timeout = new ReadTimeoutParams(10, TimeUnit.SECONDS);
  private SalesforceServer server;
  private BasicConnectionProvider provider;

  /**
   * Server and provider are rebuilt before each test, and stop disposes the provider before it
   * closes the server.
   */
  @BeforeEach
  void startServer() throws Exception {
    server = new SalesforceServer("user@loopback.test", "pw");
    provider = ProviderSetup.basic(server.getLoginUrl(), "user@loopback.test", "pw", null);
  }

  @AfterEach
  void stop() {
    provider.dispose();
    server.close();
  }

  @Test
  void anApexSoapMethodAnswersFromTheOrganization() throws Exception {
    SalesforceConnection connection = provider.connect();
    Map<String, Object> account = new LinkedHashMap<>();
    account.put("Name", "Acme");
    String id = new CreateOperation().create(connection, "Account", asList(account), new RequestHeaders(), timeout)
        .getItems().get(0).getId().get();
    ApexSoapMetadataKey method = new ApexSoapMetadataKey();
    method.setClassName("AccountLookup");
    method.setMethodName("findAccount");
    // The body's namespace ends with the class name set above, and its root element is the method
    // name.
    String input = "<findAccount xmlns=\"http://soap.sforce.com/schemas/class/AccountLookup\"><name>Acme</name></findAccount>";

    InputStream output = new InvokeApexSoapMethodOperation()
        .invokeApexSoapMethod(connection, method, new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)),
                              emptyMap(), timeout);

    // Namespace awareness is needed here, because getLocalName returns null on a document parsed
    // without it.
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    Element response = factory.newDocumentBuilder().parse(output).getDocumentElement();
    assertEquals("findAccountResponse", response.getLocalName());
    // The first result element in any namespace must hold the id that the create returned, which
    // shows that the method found that very Account.
    assertEquals(id, response.getElementsByTagNameNS("*", "result").item(0).getTextContent());
  }
}
