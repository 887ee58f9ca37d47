// Stand-in for outside code: the custom types DataSense reads from an application's types data (application-types.xml).
package org.mule.datasense.impl;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.parsers.DocumentBuilderFactory;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The types an application declares and the payloads its components are enriched with: a catalog of types, each
 * a shape of DataWeave type declarations ("type person = {name?: String}"), and enrichments selecting a component
 * by its doc:id ("#id") with the payload type of the event it expects and of the event it gives. A shape of
 * another kind (a schema) is not known here: the stand-in has no schema loaders.
 */
class ApplicationTypes {

  private final Map<String, MetadataType> types = new HashMap<>();
  private final Map<String, String> inputPayloads = new HashMap<>();
  private final Map<String, String> outputPayloads = new HashMap<>();

  ApplicationTypes(List<String> typesDataList) {
    typesDataList.forEach(this::read);
  }

  Optional<MetadataType> inputPayload(String docId) {
    return Optional.ofNullable(inputPayloads.get(docId)).map(types::get);
  }

  Optional<MetadataType> outputPayload(String docId) {
    return Optional.ofNullable(outputPayloads.get(docId)).map(types::get);
  }

  private void read(String typesData) {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(typesData))).getDocumentElement();
      for (Element type : elements(root, "type")) {
        String shape = elements(type, "shape").stream().findFirst().map(Element::getTextContent).orElse("");
        try {
          new Declarations(shape, format(type.getAttribute("format"))).load(type.getAttribute("name"))
              .ifPresent(loaded -> types.put(type.getAttribute("name"), loaded));
        } catch (IllegalArgumentException e) {
          // a declaration this reader does not follow leaves the type unknown
        }
      }
      for (Element enrichment : elements(root, "enrichment")) {
        String docId = enrichment.getAttribute("select").replaceFirst("^#", "");
        payload(enrichment, "input-event").ifPresent(name -> inputPayloads.put(docId, name));
        payload(enrichment, "output-event").ifPresent(name -> outputPayloads.put(docId, name));
      }
    } catch (Exception e) {
      throw new IllegalArgumentException("Unreadable application types: " + e.getMessage(), e);
    }
  }

  private static Optional<String> payload(Element enrichment, String event) {
    return elements(enrichment, event).stream().flatMap(element -> elements(element, "payload").stream())
        .map(payload -> payload.getAttribute("type")).filter(name -> !name.isEmpty()).findFirst();
  }

  private static List<Element> elements(Element parent, String localName) {
    NodeList nodes = parent.getElementsByTagNameNS("*", localName);
    List<Element> result = new java.util.ArrayList<>();
    for (int i = 0; i < nodes.getLength(); i++) {
      result.add((Element) nodes.item(i));
    }
    return result;
  }

  private static MetadataFormat format(String name) {
    switch (name) {
      case "json":
        return MetadataFormat.JSON;
      case "xml":
        return MetadataFormat.XML;
      case "csv":
        return MetadataFormat.CSV;
      default:
        return MetadataFormat.JAVA;
    }
  }

  /** The "type name = type" lines of a shape: objects, Array<...>, the simple types, names declared beside. */
  private static final class Declarations {

    private final Map<String, String> declarations = new LinkedHashMap<>();
    private final MetadataFormat format;
    private String text;
    private int position;

    Declarations(String shape, MetadataFormat format) {
      this.format = format;
      for (String line : shape.split("\\r?\\n")) {
        String declaration = line.trim();
        // A declaration is read from one line only. For "type person = {" with its fields on later
        // lines, just "{" is kept, parsing then fails at the missing '}', and the type stays
        // unknown, whereas DataWeave lets a type declaration run over several lines.
        if (declaration.startsWith("type ") && declaration.contains("=")) {
          declarations.put(declaration.substring(5, declaration.indexOf('=')).trim(),
                           declaration.substring(declaration.indexOf('=') + 1).trim());
        }
      }
    }

    // The declaration of that name, else the shape's only one.
    Optional<MetadataType> load(String name) {
      String declared = declarations.containsKey(name) ? name
          : declarations.size() == 1 ? declarations.keySet().iterator().next() : null;
      if (declared == null) {
        return Optional.empty();
      }
      BaseTypeBuilder builder = BaseTypeBuilder.create(format);
      type(declarations.get(declared), builder);
      return Optional.of(builder.build());
    }

    private void type(String declaration, BaseTypeBuilder builder) {
      String outerText = text;
      int outerPosition = position;
      text = declaration;
      position = 0;
      type(builder);
      text = outerText;
      position = outerPosition;
    }

    private void type(BaseTypeBuilder builder) {
      if (next() == '{') {
        ObjectTypeBuilder object = builder.objectType();
        position++;
        while (next() != '}' && next() != 0) {
          // A closed object such as "{| name: String |}", which DataWeave accepts, is not read
          // here. At '|' the key comes back empty, the ':' expected next is missing, and the type
          // is left unknown.
          String key = word(true);
          boolean required = next() != '?';
          position += required ? 0 : 1;
          expect(':');
          type(object.addField().key(key).required(required).value());
          if (next() == ',') {
            position++;
          }
        }
        expect('}');
      } else {
        String name = word(false);
        if ("Array".equals(name)) {
          expect('<');
          type(builder.arrayType().of());
          expect('>');
        } else {
          simple(name, builder);
        }
      }
      // a union or intersection is read as its first member
      while (next() == '|' || next() == '&') {
        position++;
        type(BaseTypeBuilder.create(format));
      }
    }

    private void simple(String name, BaseTypeBuilder builder) {
      switch (name) {
        case "String":
          builder.stringType();
          break;
        case "Number":
          builder.numberType();
          break;
        case "Boolean":
          builder.booleanType();
          break;
        case "Date":
          builder.dateType();
          break;
        case "DateTime":
          builder.dateTimeType();
          break;
        case "Time":
          builder.timeType();
          break;
        case "Binary":
          builder.binaryType();
          break;
        case "Null":
          builder.nullType();
          break;
        default:
          if (declarations.containsKey(name)) {
            type(declarations.get(name), builder);
          } else {
            // Any other name becomes Any here unless the shape declares it, including DataWeave's
            // own LocalDateTime or LocalTime, which DataWeave gives their own types.
            builder.anyType();
          }
      }
    }

    // An identifier, or (a key) a quoted name.
    private String word(boolean key) {
      StringBuilder word = new StringBuilder();
      if (key && next() == '"') {
        position++;
        while (position < text.length() && text.charAt(position) != '"') {
          position += text.charAt(position) == '\\' ? 1 : 0;
          word.append(text.charAt(position++));
        }
        position++;
      } else {
        while (position < text.length() && (Character.isLetterOrDigit(text.charAt(position)) || text.charAt(position) == '_')) {
          word.append(text.charAt(position++));
        }
      }
      if (word.length() == 0 && !key) {
        throw new IllegalArgumentException("Type expected at " + position + " in: " + text);
      }
      return word.toString();
    }

    private void expect(char c) {
      if (next() != c) {
        throw new IllegalArgumentException("'" + c + "' expected at " + position + " in: " + text);
      }
      position++;
    }

    // The next character after spaces, 0 at the end.
    private char next() {
      while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
        position++;
      }
      return position < text.length() ? text.charAt(position) : 0;
    }
  }
}
