/*
 * Parses orders.wsdl once for the whole class and checks the lookups in WSDLUtils against that
 * Definition. It also checks isWsdlFile on files written to a temporary folder.
 */
package org.mule.tooling.webservice.consumer.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the consumer's configuration page offers from a WSDL: its services, the ports with a SOAP
 * binding, their addresses and operations, and the headers of an operation's messages.
 */
class WSDLUtilsTest {

  private static String wsdlPath;
  private static Definition definition;

  @BeforeAll
  static void readWsdl() throws Exception {
    wsdlPath = new File(WSDLUtilsTest.class.getResource("/orders.wsdl").toURI()).getAbsolutePath();
    WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
    reader.setFeature("javax.wsdl.verbose", false);
    definition = reader.readWSDL(wsdlPath);
  }

  @Test
  void listsTheOperationsOfTheChosenServiceAndPort() {
    assertArrayEquals(new String[] {"OrderService"}, WSDLUtils.getServiceNames(definition));
    Service service = WSDLUtils.getService(definition, "OrderService");
    // The port name is padded with spaces, and the lookup still finds OrderPort, so names are
    // trimmed before matching.
    Port port = WSDLUtils.getPort(service, " OrderPort ");
    // The expected array fixes the order: placeOrder before getOrder.
    assertArrayEquals(new String[] {"placeOrder", "getOrder"}, WSDLUtils.getOperationNames(port));
    assertEquals("http://localhost:8081/orders", WSDLUtils.getPortSOAPAddress(port));
  }

  @Test
  void onlyPortsWithASoapBindingAreSoapPorts() {
    Service service = WSDLUtils.getService(definition, "OrderService");
    // OrderHttpPort is left out because its binding is not a SOAP binding. OrderPort and
    // OrderPort12 both qualify, in either order, since only containsAll is checked.
    List<String> soapPorts = WSDLUtils.getSOAPPortNamesList(service);
    assertEquals(2, soapPorts.size());
    assertTrue(soapPorts.containsAll(List.of("OrderPort", "OrderPort12")));
    assertTrue(WSDLUtils.hasSoapBody(service.getPort("OrderPort12").getBinding()));
    assertFalse(WSDLUtils.hasSoapBody(service.getPort("OrderHttpPort").getBinding()));
    // a plain HTTP port still gives its address
    assertEquals("http://localhost:8081/http", WSDLUtils.getPortSOAPAddress(service.getPort("OrderHttpPort")));
  }

  @Test
  void unknownNamesGiveNothing() {
    // Each lookup returns null instead of throwing for an unknown service, operation or port, and
    // getOperationNames accepts a null port.
    assertNull(WSDLUtils.getService(definition, "NoService"));
    assertNull(WSDLUtils.getOperation(definition, "OrderService", "OrderPort", "cancelOrder"));
    assertNull(WSDLUtils.getInputMessage(definition, "OrderService", "NoPort", "getOrder"));
    assertNull(WSDLUtils.getOperationNames(null));
  }

  @Test
  void theRequestHeadersOfAnOperationComeFromItsBindingInput() {
    // The binding input of placeOrder declares one SOAP header from the part "auth". getOrder
    // declares none and gives an empty list, not null.
    List<SOAPHeader> headers = WSDLUtils.getInputHeaders(definition, "OrderService", "OrderPort", "placeOrder");
    assertEquals(1, headers.size());
    assertEquals("auth", headers.get(0).getPart());
    assertTrue(WSDLUtils.getInputHeaders(definition, "OrderService", "OrderPort", "getOrder").isEmpty());
    // The input message is resolved from the service, port and operation names together.
    assertEquals("getOrderRequest", WSDLUtils.getInputMessage(definition, "OrderService", "OrderPort", "getOrder").getQName().getLocalPart());
  }

  @Test
  void aWsdlFileIsKnownByTheNamespaceOfItsRoot(@TempDir Path folder) throws Exception {
    // isWsdlFile judges by the namespace of the root element, not by the file extension.
    assertTrue(WSDLUtils.isWsdlFile(wsdlPath));
    Path unprefixed = folder.resolve("plain.xml");
    // A root in the WSDL namespace with no prefix and no trailing slash still counts.
    Files.writeString(unprefixed, "<?xml version=\"1.0\"?>\n<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl\"/>");
    assertTrue(WSDLUtils.isWsdlFile(unprefixed.toString()));
    Path schema = folder.resolve("types.xsd");
    Files.writeString(schema, "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\"/>");
    // Declaring the WSDL namespace is not enough when the root element itself is in another
    // namespace.
    assertFalse(WSDLUtils.isWsdlFile(schema.toString()));
    // A missing file gives false, not an exception.
    assertFalse(WSDLUtils.isWsdlFile(folder.resolve("missing.wsdl").toString()));
  }
}
