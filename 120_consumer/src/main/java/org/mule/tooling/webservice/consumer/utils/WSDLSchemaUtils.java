package org.mule.tooling.webservice.consumer.utils;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Types;
import javax.wsdl.extensions.schema.Schema;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * The XML schemas of a WSDL as text, for the metadata builders that type a message's parts.
 */
public class WSDLSchemaUtils {

  private static final String XMLNS_NAMESPACE = "http://www.w3.org/2000/xmlns/";

  private WSDLSchemaUtils() {}

  /**
   * Every schema in the definition's types and in the types of the WSDLs it imports, each once.
   * A schema that leans on a prefix declared on the WSDL's root gets that declaration, so it reads
   * as a document of its own.
   */
  public static List<String> getSchemas(Definition definition) {
    List<String> schemas = new ArrayList<>();
    collectSchemas(definition, new ArrayList<Definition>(), schemas);
    return schemas;
  }

  private static void collectSchemas(Definition definition, List<Definition> visited, List<String> schemas) {
    if (definition == null || visited.contains(definition)) {
      return;
    }
    visited.add(definition);
    Types types = definition.getTypes();
    if (types != null) {
      for (Object element : types.getExtensibilityElements()) {
        if (element instanceof Schema) {
          schemas.add(toText(((Schema) element).getElement(), definition));
        }
      }
    }
    for (Object imports : definition.getImports().values()) {
      for (Object anImport : (Collection<?>) imports) {
        collectSchemas(((Import) anImport).getDefinition(), visited, schemas);
      }
    }
  }

  private static String toText(Element schema, Definition definition) {
    Element standalone = (Element) schema.cloneNode(true);
    for (Object entry : definition.getNamespaces().entrySet()) {
      Map.Entry<?, ?> namespace = (Map.Entry<?, ?>) entry;
      String prefix = (String) namespace.getKey();
      String attribute = prefix == null || prefix.isEmpty() ? "xmlns" : "xmlns:" + prefix;
      if (!standalone.hasAttribute(attribute)) {
        standalone.setAttributeNS(XMLNS_NAMESPACE, attribute, (String) namespace.getValue());
      }
    }
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter text = new StringWriter();
      transformer.transform(new DOMSource(standalone), new StreamResult(text));
      return text.toString();
    } catch (TransformerException e) {
      throw new IllegalStateException("Cannot write a schema of " + definition.getDocumentBaseURI(), e);
    }
  }
}
