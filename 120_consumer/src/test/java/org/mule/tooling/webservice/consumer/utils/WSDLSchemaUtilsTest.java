/*
 * Reads orders.wsdl with the javax.wsdl reader and checks that getSchemas returns its single
 * schema as text that parses on its own, including the tns prefix declared only on the WSDL root.
 */
package org.mule.tooling.webservice.consumer.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class WSDLSchemaUtilsTest {

  @Test
  void eachSchemaReadsAsADocumentOfItsOwn() throws Exception {
    WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
    // Turns off the reader's progress output.
    reader.setFeature("javax.wsdl.verbose", false);
    Definition definition = reader.readWSDL(new File(getClass().getResource("/orders.wsdl").toURI()).getAbsolutePath());

    List<String> schemas = WSDLSchemaUtils.getSchemas(definition);

    assertEquals(1, schemas.size());
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Namespace awareness is needed for lookupNamespaceURI to resolve the tns prefix.
    factory.setNamespaceAware(true);
    Element schema = factory.newDocumentBuilder().parse(new InputSource(new StringReader(schemas.get(0)))).getDocumentElement();
    // the type references use the tns prefix, declared only on the WSDL's root
    assertEquals("http://example.org/orders", schema.lookupNamespaceURI("tns"));
    assertEquals("http://example.org/orders", schema.getAttribute("targetNamespace"));
    // Checks the raw text to confirm the schema's content was written out, not only its root
    // element.
    assertTrue(schemas.get(0).contains("name=\"getOrderResponse\""));
  }
}
