/*
 * Helpers around the schemas embedded in a WSDL. They copy each schema out of the types section,
 * with the WSDL's namespace declarations added. The copies can be kept as text, written to
 * temporary files, or compiled with XMLBeans into a type system. From that type system they find
 * the type of an element and the global types derived from it. They also turn identifiers into
 * readable labels.
 */
package org.mule.extension.salesforce.internal.metadata.wsdlinvoker;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Types;
import javax.wsdl.extensions.schema.Schema;
import javax.xml.namespace.QName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.w3c.dom.Element;

/**
 * Schemas of a WSDL: read out of its types section, compiled into a type system, and labels made readable.
 */
public final class SchemaUtils {

  private static final String XMLNS = "http://www.w3.org/2000/xmlns/";

  private SchemaUtils() {}

  /** "getAccountName" or "get_account-name" gives "Get account name". */
  public static String makeReadable(String name) {
    if (name == null || name.isEmpty()) {
      return name;
    }
    // Camel-case boundaries get a space, underscore and hyphen runs become one space, and all is
    // lower-cased; "HTTPServer" has no lower-to-upper boundary and gives "Httpserver".
    String spaced = name.replaceAll("([a-z0-9])([A-Z])", "$1 $2").replaceAll("[_\\-]+", " ").trim().toLowerCase();
    return Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1);
  }

  /**
   * The schemas of the WSDL's types section as text, each carrying the namespace declarations of the WSDL that it
   * does not declare itself.
   */
  @SuppressWarnings("unchecked")
  public static List<String> getSchemas(Definition definition) throws TransformerException {
    List<String> schemas = new ArrayList<>();
    Types types = definition.getTypes();
    if (types == null) {
      return schemas;
    }
    for (Object extensibilityElement : types.getExtensibilityElements()) {
      if (extensibilityElement instanceof Schema) {
        // A deep clone is changed, so the namespace attributes added below never touch the element
        // held by the WSDL definition.
        Element schemaElement = (Element) ((Schema) extensibilityElement).getElement().cloneNode(true);
        Map<String, String> namespaces = definition.getNamespaces();
        for (Map.Entry<String, String> namespace : namespaces.entrySet()) {
          // The empty prefix is the WSDL's default namespace, written as a plain xmlns attribute.
          String attribute = namespace.getKey().isEmpty() ? "xmlns" : "xmlns:" + namespace.getKey();
          // A declaration the schema already makes wins over the WSDL's one for the same prefix.
          if (!schemaElement.hasAttribute(attribute)) {
            schemaElement.setAttributeNS(XMLNS, attribute, namespace.getValue());
          }
        }
        schemas.add(toText(schemaElement));
      }
    }
    return schemas;
  }

  /** The same schemas, each written to a temporary file that is deleted when the JVM exits. */
  public static List<File> getSchemasAsFiles(Definition definition) throws TransformerException {
    List<File> files = new ArrayList<>();
    for (String schema : getSchemas(definition)) {
      try {
        // Each schema gets its own new file; a write failure is reported as a TransformerException
        // so callers handle one exception type.
        File file = File.createTempFile("schema", ".xsd");
        file.deleteOnExit();
        Files.write(file.toPath(), schema.getBytes(StandardCharsets.UTF_8));
        files.add(file);
      } catch (IOException e) {
        throw new TransformerException("Cannot write a schema to a temporary file", e);
      }
    }
    return files;
  }

  public static SchemaTypeSystem getSchemaTypeSystem(List<String> schemas) throws XmlException {
    XmlObject[] parsed = new XmlObject[schemas.size()];
    // Line numbers and a message digest are kept on each parsed schema so compile errors can point
    // at their source.
    XmlOptions parseOptions = new XmlOptions().setLoadLineNumbers().setLoadMessageDigest();
    for (int i = 0; i < parsed.length; i++) {
      parsed[i] = XmlObject.Factory.parse(schemas.get(i), parseOptions);
    }
    // The unique-particle-attribution and particle-restriction checks are switched off, so schemas
    // that break those rules still compile. Types may refer to the built-in XML Schema types.
    XmlOptions compileOptions = new XmlOptions().setCompileNoUpaRule().setCompileNoPvrRule();
    return XmlBeans.compileXsd(parsed, XmlBeans.getBuiltinTypeSystem(), compileOptions);
  }

  /**
   * The type of the element and every type of the schemas that extends it, the element's own type first; empty when
   * no schema declares the element.
   */
  public static List<SchemaType> getExtendingTypes(List<String> schemas, QName elementName) throws XmlException {
    List<SchemaType> result = new ArrayList<>();
    // The schemas are compiled again on each call, with no caching.
    SchemaTypeSystem typeSystem = getSchemaTypeSystem(schemas);
    SchemaGlobalElement element = typeSystem.findElement(elementName);
    if (element == null) {
      return result;
    }
    SchemaType elementType = element.getType();
    result.add(elementType);
    for (SchemaType type : typeSystem.globalTypes()) {
      // The element's own type was added first and is skipped here so it appears once.
      if (type != elementType && extendsType(type, elementType)) {
        result.add(type);
      }
    }
    return result;
  }

  /**
   * Walks up the base-type chain until it meets the base. The chain stops at the first built-in
   * type, or at the end, with false.
   */
  private static boolean extendsType(SchemaType type, SchemaType base) {
    for (SchemaType current = type.getBaseType(); current != null; current = current.getBaseType()) {
      if (current.equals(base)) {
        return true;
      }
      if (current.isBuiltinType()) {
        return false;
      }
    }
    return false;
  }

  /**
   * Serialises only the given element, without an XML declaration, so the text can be parsed again
   * as a standalone schema.
   */
  private static String toText(Element element) throws TransformerException {
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    StringWriter writer = new StringWriter();
    transformer.transform(new DOMSource(element), new StreamResult(writer));
    return writer.toString();
  }
}
