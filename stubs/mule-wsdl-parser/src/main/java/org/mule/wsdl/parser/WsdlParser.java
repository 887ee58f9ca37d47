// Stand-in for outside code: org.mule.wsdl.parser.WsdlParser, with the members its callers use.
package org.mule.wsdl.parser;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.wsdl.parser.model.OperationModel;
import org.mule.wsdl.parser.model.OperationType;
import org.mule.wsdl.parser.model.WsdlModel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads a document/literal WSDL: one operation per portType operation; the body of each message is the
 * element its part names, typed from the embedded schema; the headers are the binding's soap headers.
 */
public class WsdlParser {

  private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
  private static final String XSD_NS = XMLConstants.W3C_XML_SCHEMA_NS_URI;

  public static final WsdlParser Companion = new WsdlParser();

  private final Map<String, Element> elements = new HashMap<>();
  private final Map<String, Element> complexTypes = new HashMap<>();
  private final Map<String, Element> messages = new HashMap<>();

  private WsdlParser() {
  }

  public WsdlModel parse(String location, String encoding) {
    WsdlParser parser = new WsdlParser();
    return parser.read(location, encoding);
  }

  private WsdlModel read(String location, String encoding) {
    Document document;
    try (InputStream in = location.contains("://") ? new URL(location).openStream() : Files.newInputStream(Paths.get(location))) {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      InputSource source = new InputSource(in);
      source.setEncoding(encoding);
      document = factory.newDocumentBuilder().parse(source);
    } catch (Exception e) {
      throw new IllegalArgumentException("Unable to read the WSDL at " + location, e);
    }
    // Only the schemas embedded in this document are read, unlike the real parser, which also
    // loads documents brought in by wsdl:import and xsd:import.
    for (Element schema : children(document.getDocumentElement(), XSD_NS, "schema", true)) {
      for (Element e : children(schema, XSD_NS, "element", false)) {
        elements.put(e.getAttribute("name"), e);
      }
      for (Element t : children(schema, XSD_NS, "complexType", false)) {
        complexTypes.put(t.getAttribute("name"), t);
      }
    }
    for (Element message : children(document.getDocumentElement(), WSDL_NS, "message", false)) {
      messages.put(message.getAttribute("name"), message);
    }
    Map<String, List<String>> headerElements = new HashMap<>();
    for (Element binding : children(document.getDocumentElement(), WSDL_NS, "binding", false)) {
      for (Element op : children(binding, WSDL_NS, "operation", false)) {
        List<String> headers = new ArrayList<>();
        for (Element input : children(op, WSDL_NS, "input", false)) {
          NodeList all = input.getChildNodes();
          for (int i = 0; i < all.getLength(); i++) {
            if (all.item(i) instanceof Element && "header".equals(all.item(i).getLocalName())) {
              Element header = (Element) all.item(i);
              headers.add(partElement(localName(header.getAttribute("message")), header.getAttribute("part")));
            }
          }
        }
        headerElements.put(op.getAttribute("name"), headers);
      }
    }
    List<OperationModel> operations = new ArrayList<>();
    for (Element portType : children(document.getDocumentElement(), WSDL_NS, "portType", false)) {
      for (Element op : children(portType, WSDL_NS, "operation", false)) {
        String name = op.getAttribute("name");
        MetadataType inputBody = messageBody(op, "input");
        MetadataType outputBody = messageBody(op, "output");
        ObjectTypeBuilder header = new ObjectTypeBuilder(MetadataFormat.XML);
        for (String h : headerElements.getOrDefault(name, new ArrayList<>())) {
          if (h != null) {
            header.addField().key(h).value(elementType(h, new HashSet<>()));
          }
        }
        ObjectTypeBuilder headers = new ObjectTypeBuilder(MetadataFormat.XML);
        headers.addField().key("header").value(header.build());
        ObjectTypeBuilder headersRoot = new ObjectTypeBuilder(MetadataFormat.XML);
        headersRoot.addField().key("headers").value(headers.build());
        operations.add(new OperationModel(name, new OperationType(headersRoot.build(), inputBody),
                                          new OperationType(new ObjectTypeBuilder(MetadataFormat.XML).build(), outputBody)));
      }
    }
    return new WsdlModel(operations);
  }

  private MetadataType messageBody(Element operation, String direction) {
    ObjectTypeBuilder body = new ObjectTypeBuilder(MetadataFormat.XML);
    for (Element io : children(operation, WSDL_NS, direction, false)) {
      Element message = messages.get(localName(io.getAttribute("message")));
      if (message != null) {
        for (Element part : children(message, WSDL_NS, "part", false)) {
          String element = localName(part.getAttribute("element"));
          body.addField().key(element).value(elementType(element, new HashSet<>()));
        }
      }
    }
    return body.build();
  }

  private String partElement(String messageName, String partName) {
    Element message = messages.get(messageName);
    if (message == null) {
      return null;
    }
    for (Element part : children(message, WSDL_NS, "part", false)) {
      if (partName.isEmpty() || partName.equals(part.getAttribute("name"))) {
        return localName(part.getAttribute("element"));
      }
    }
    return null;
  }

  private MetadataType elementType(String elementName, Set<String> seen) {
    Element element = elements.get(elementName);
    return element == null ? new ObjectTypeBuilder(MetadataFormat.XML).build() : typeOf(element, seen);
  }

  private MetadataType typeOf(Element element, Set<String> seen) {
    String type = localName(element.getAttribute("type"));
    Element complex = null;
    List<Element> inline = children(element, XSD_NS, "complexType", false);
    if (!inline.isEmpty()) {
      complex = inline.get(0);
    } else if (complexTypes.containsKey(type)) {
      if (!seen.add(type)) {
        return new ObjectTypeBuilder(MetadataFormat.XML).id(type).build();
      }
      complex = complexTypes.get(type);
    }
    if (complex == null) {
      // Any element without a complex type becomes a string here, whereas the real parser gives
      // simple schema types such as xs:int or xs:boolean their own metadata types.
      return org.mule.metadata.api.builder.BaseTypeBuilder.create(MetadataFormat.XML).stringType().build();
    }
    ObjectTypeBuilder object = new ObjectTypeBuilder(MetadataFormat.XML);
    if (!type.isEmpty()) {
      object.id(type);
    }
    for (Element child : children(complex, XSD_NS, "element", true)) {
      String name = child.getAttribute("name");
      if (!name.isEmpty()) {
        object.addField().key(name).repeated("unbounded".equals(child.getAttribute("maxOccurs")))
            .value(typeOf(child, new HashSet<>(seen)));
      }
    }
    return object.build();
  }

  private static String localName(String qname) {
    int colon = qname.indexOf(':');
    return colon < 0 ? qname : qname.substring(colon + 1);
  }

  /** Element children of a node with the given name; deep also looks below other elements of the schema language. */
  private static List<Element> children(Node parent, String ns, String name, boolean deep) {
    List<Element> found = new ArrayList<>();
    NodeList nodes = parent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      if (node instanceof Element) {
        if (ns.equals(node.getNamespaceURI()) && name.equals(node.getLocalName())) {
          found.add((Element) node);
        } else if (deep && !"element".equals(node.getLocalName())) {
          found.addAll(children(node, ns, name, true));
        }
      }
    }
    return found;
  }
}
