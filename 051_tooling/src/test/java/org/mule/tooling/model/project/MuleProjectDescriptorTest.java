/*
 * Runs the project descriptor through a JAXB context in both directions. A fixed document is
 * unmarshalled and its attributes, child elements and extension list are checked. Then a
 * descriptor built in code is marshalled, its element order is checked, and it is read back.
 */
package org.mule.tooling.model.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

/** mule-project.xml (namespace http://www.garletia.com/tooling/project): the project descriptor written and read back with the javax JAXB runtime the bundle embeds. */
class MuleProjectDescriptorTest {

  /**
   * runtimeId and schemaVersion are attributes of the root, while name, description and domainName
   * are child elements; the extension's scope attribute is present but never asserted.
   */
  private static final String XML = "<mule-project xmlns=\"http://www.garletia.com/tooling/project\" runtimeId=\"org.mule.tooling.server.4.6.ee\" schemaVersion=\"4.0\">"
      + "<name>orders</name><description>Order intake</description>"
      + "<muleExtension name=\"http\" qualifier=\"1.9.0\" scope=\"compile\"/>"
      + "<domainName>shared</domainName></mule-project>";

  @Test
  void aDescriptorIsReadWithItsAttributesAndExtensions() throws Exception {
    // The context is built from the descriptor class alone, and the extension type is reached
    // through its mapping.
    JAXBContext context = JAXBContext.newInstance(MuleProjectDescriptor.class);
    MuleProjectDescriptor descriptor = (MuleProjectDescriptor) context.createUnmarshaller().unmarshal(new StringReader(XML));

    assertEquals("orders", descriptor.getName());
    assertEquals("Order intake", descriptor.getDescription());
    assertEquals("org.mule.tooling.server.4.6.ee", descriptor.getRuntimeId());
    assertEquals("4.0", descriptor.getSchemaVersion());
    assertEquals("shared", descriptor.getDomainName());
    // A single muleExtension element yields exactly one list entry.
    assertEquals(1, descriptor.getMuleExtensions().size());
    assertEquals("http", descriptor.getMuleExtensions().get(0).getName());
    assertEquals("1.9.0", descriptor.getMuleExtensions().get(0).getQualifier());
  }

  @Test
  void writingAndReadingKeepsTheDescriptor() throws Exception {
    MuleProjectDescriptor descriptor = new MuleProjectDescriptor();
    descriptor.setName("orders");
    descriptor.setDescription("Order intake");
    descriptor.setRuntimeId("org.mule.tooling.server.4.6.ee");
    // A new descriptor's extension list can be added to directly.
    descriptor.getMuleExtensions().add(new MuleExtension("http", "1.9.0"));

    JAXBContext context = JAXBContext.newInstance(MuleProjectDescriptor.class);
    StringWriter out = new StringWriter();
    context.createMarshaller().marshal(descriptor, out);
    String xml = out.toString();
    // The marshalled text has to give name, then description, then the extension; the XML itself
    // is the failure message.
    assertTrue(xml.indexOf("<name>") < xml.indexOf("<description>") && xml.indexOf("<description>") < xml.indexOf("<muleExtension"),
               xml);

    MuleProjectDescriptor read = (MuleProjectDescriptor) context.createUnmarshaller().unmarshal(new StringReader(xml));
    assertEquals("orders", read.getName());
    assertEquals("org.mule.tooling.server.4.6.ee", read.getRuntimeId());
    assertEquals("http", read.getMuleExtensions().get(0).getName());
  }
}
