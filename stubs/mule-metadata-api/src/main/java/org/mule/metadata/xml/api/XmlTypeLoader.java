// Stand-in for outside code: org.mule.metadata.xml.api.XmlTypeLoader, with the members its callers use.
package org.mule.metadata.xml.api;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Loads metadata types from XML schemas, or from an example document (see fillFromExample): a global element becomes an object whose fields are the elements of its
 * complex type (named or inline, extensions included), and simple types become strings, numbers, booleans or dates.
 */
public class XmlTypeLoader {

  private static final String XSD = "http://www.w3.org/2001/XMLSchema";

  private final List<Element> schemas = new ArrayList<>();

  public XmlTypeLoader() {}

  private Element example;

  /** A loader of the types that the model's example document shows. */
  public XmlTypeLoader(ModelFactory modelFactory) {
    this.example = modelFactory.getExample();
  }

  public XmlTypeLoader(SchemaCollector schemaCollector) {
    for (URL file : schemaCollector.getSchemas()) {
      try {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        schemas.add(factory.newDocumentBuilder().parse(file.toString()).getDocumentElement());
      } catch (Exception e) {
        throw new IllegalArgumentException("Cannot read schema " + file, e);
      }
    }
  }

  /** The type of the global element named "{namespace}local", if a schema declares it. */
  public Optional<MetadataType> load(String elementName) {
    return load(QName.valueOf(elementName), null);
  }

  /**
   * The type of the element of the given name: a global element of the schemas, or the first element of that name
   * in the example. The type alias is not used.
   */
  public Optional<MetadataType> load(QName name, String typeAlias) {
    if (example != null) {
      Element found = findInExample(example, name);
      if (found == null) {
        return Optional.empty();
      }
      BaseTypeBuilder builder = new BaseTypeBuilder(MetadataFormat.XML);
      fillFromExample(builder, found);
      return Optional.of(builder.build());
    }
    Element element = findGlobal("element", name);
    if (element == null) {
      return Optional.empty();
    }
    BaseTypeBuilder builder = new BaseTypeBuilder(MetadataFormat.XML);
    fillElement(builder, element, new HashSet<>());
    return Optional.of(builder.build());
  }

  private static Element findInExample(Element element, QName name) {
    if (name.getLocalPart().equals(element.getLocalName())
        && name.getNamespaceURI().equals(element.getNamespaceURI() == null ? "" : element.getNamespaceURI())) {
      return element;
    }
    for (Element child : childElements(element)) {
      Element found = findInExample(child, name);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /**
   * An element with child elements becomes an object with a field for each child name, in the order first seen,
   * repeated where the name occurs more than once; an element holding only text becomes a string.
   */
  private static void fillFromExample(BaseTypeBuilder builder, Element element) {
    List<Element> children = childElements(element);
    if (children.isEmpty()) {
      builder.stringType();
      return;
    }
    ObjectTypeBuilder object = builder.objectType().id(element.getLocalName());
    Map<String, List<Element>> byName = new LinkedHashMap<>();
    for (Element child : children) {
      byName.computeIfAbsent(child.getLocalName(), k -> new ArrayList<>()).add(child);
    }
    for (Map.Entry<String, List<Element>> field : byName.entrySet()) {
      BaseTypeBuilder value = new BaseTypeBuilder(MetadataFormat.XML);
      fillFromExample(value, field.getValue().get(0));
      object.addField().key(field.getKey()).required(true).repeated(field.getValue().size() > 1).value(value);
    }
  }

  private static List<Element> childElements(Element parent) {
    List<Element> result = new ArrayList<>();
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element) {
        result.add((Element) node);
      }
    }
    return result;
  }

  /**
   * This stub looks up global declarations only in the schemas handed to the collector and does
   * not follow their import or include locations; the Mule XML loader also finds types declared in
   * schemas that are reached that way.
   */
  private Element findGlobal(String kind, QName name) {
    for (Element schema : schemas) {
      String target = schema.getAttribute("targetNamespace");
      if (!target.equals(name.getNamespaceURI())) {
        continue;
      }
      for (Element child : children(schema, kind)) {
        if (name.getLocalPart().equals(child.getAttribute("name"))) {
          return child;
        }
      }
    }
    return null;
  }

  private void fillElement(BaseTypeBuilder builder, Element element, Set<QName> visiting) {
    if (element.hasAttribute("type")) {
      QName type = resolve(element, element.getAttribute("type"));
      if (XSD.equals(type.getNamespaceURI())) {
        fillSimple(builder, type.getLocalPart());
        return;
      }
      Element complexType = findGlobal("complexType", type);
      if (complexType == null || !visiting.add(type)) {
        builder.stringType();
        return;
      }
      fillComplex(builder.objectType().id(type.getLocalPart()), complexType, visiting);
      visiting.remove(type);
      return;
    }
    // An element declared with ref instead of type has neither a type attribute nor an inline
    // complexType, so in this stub it ends up as a string; the Mule XML loader instead gives it
    // the type of the referenced global element.
    List<Element> inline = children(element, "complexType");
    if (!inline.isEmpty()) {
      fillComplex(builder.objectType(), inline.get(0), visiting);
    } else {
      builder.stringType();
    }
  }

  private void fillComplex(ObjectTypeBuilder object, Element complexType, Set<QName> visiting) {
    for (Element content : children(complexType, "complexContent")) {
      for (Element extension : children(content, "extension")) {
        Element base = findGlobal("complexType", resolve(extension, extension.getAttribute("base")));
        if (base != null) {
          fillComplex(object, base, visiting);
        }
        addFields(object, extension, visiting);
      }
    }
    addFields(object, complexType, visiting);
  }

  /**
   * Only child elements in sequence, all and choice groups become fields here, and XSD attributes
   * are never read; the Mule XML loader also models a complex type's attributes.
   */
  private void addFields(ObjectTypeBuilder object, Element parent, Set<QName> visiting) {
    for (String group : new String[] {"sequence", "all", "choice"}) {
      for (Element sequence : children(parent, group)) {
        for (Element field : children(sequence, "element")) {
          BaseTypeBuilder value = new BaseTypeBuilder(MetadataFormat.XML);
          fillElement(value, field, visiting);
          object.addField().key(field.getAttribute("name")).required(!"0".equals(field.getAttribute("minOccurs")))
              .repeated("unbounded".equals(field.getAttribute("maxOccurs"))).value(value);
        }
      }
    }
  }

  private static void fillSimple(BaseTypeBuilder builder, String xsdType) {
    switch (xsdType) {
      case "boolean":
        builder.booleanType();
        break;
      case "int":
      case "integer":
      case "long":
      case "short":
      case "double":
      case "float":
      case "decimal":
        builder.numberType();
        break;
      case "date":
        builder.dateType();
        break;
      case "dateTime":
        builder.dateTimeType();
        break;
      case "time":
        builder.timeType();
        break;
      case "anyType":
        builder.anyType();
        break;
      default:
        builder.stringType();
    }
  }

  private static QName resolve(Element context, String prefixed) {
    int colon = prefixed.indexOf(':');
    String prefix = colon < 0 ? null : prefixed.substring(0, colon);
    String namespace = context.lookupNamespaceURI(prefix);
    return new QName(namespace == null ? "" : namespace, prefixed.substring(colon + 1));
  }

  private static List<Element> children(Element parent, String localName) {
    List<Element> result = new ArrayList<>();
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && XSD.equals(node.getNamespaceURI()) && localName.equals(node.getLocalName())) {
        result.add((Element) node);
      }
    }
    return result;
  }
}
