// Stand-in for outside code: the readers of org.mule.weave.v2.runtime, turning an input's text into a value.
package org.mule.weave.v2.runtime;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.mule.weave.v2.parser.ast.QName;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import scala.Option;

/** Reads JSON, XML and CSV text into values; any other mime type gives the text as a string. */
class ValueReader {

  private static final DataWeaveNameValue[] NONE = new DataWeaveNameValue[0];

  private final String text;
  private final boolean dw;
  private int index;

  private ValueReader(String text, boolean dw) {
    this.text = text;
    this.dw = dw;
  }

  /** Reads a script body made of literals only: objects (keys quoted or not), arrays, strings, numbers, booleans, null. */
  static DataWeaveValue literal(String body) {
    ValueReader reader = new ValueReader(body, true);
    DataWeaveValue value = reader.json();
    reader.space();
    if (reader.index < body.length()) {
      throw new IllegalArgumentException("The DataWeave stand-in evaluates only literal values, not: " + body);
    }
    return value;
  }

  private String identifier() {
    int start = index;
    while (index < text.length() && (Character.isJavaIdentifierPart(text.charAt(index)) || text.charAt(index) == '-')) {
      index++;
    }
    if (start == index) {
      throw error();
    }
    return text.substring(start, index);
  }

  static DataWeaveValue read(String content, String mimeType) {
    if (content == null) {
      return new SimpleDataWeaveValue(null, NONE);
    }
    String mime = mimeType == null ? "" : mimeType;
    if (mime.endsWith("json")) {
      ValueReader reader = new ValueReader(content, false);
      DataWeaveValue value = reader.json();
      reader.space();
      if (reader.index < content.length()) {
        throw reader.error();
      }
      return value;
    }
    if (mime.endsWith("xml")) {
      return xml(content);
    }
    if (mime.endsWith("csv")) {
      return csv(content);
    }
    return new SimpleDataWeaveValue(content, NONE);
  }

  private IllegalArgumentException error() {
    return new IllegalArgumentException("Invalid JSON at index " + index);
  }

  private void space() {
    while (index < text.length() && Character.isWhitespace(text.charAt(index))) {
      index++;
    }
  }

  private DataWeaveValue json() {
    space();
    if (index >= text.length()) {
      throw error();
    }
    char c = text.charAt(index);
    if (c == '{') {
      index++;
      List<DataWeaveNameValue> entries = new ArrayList<>();
      space();
      if (text.startsWith("}", index)) {
        index++;
        return new ObjectDataWeaveValue(NONE, NONE);
      }
      do {
        space();
        String key = dw && index < text.length() && text.charAt(index) != '"' ? identifier() : string();
        space();
        expect(':');
        entries.add(new DataWeaveNameValue(new QName(key, Option.empty()), json()));
        space();
      } while (text.startsWith(",", index) && ++index > 0);
      expect('}');
      return new ObjectDataWeaveValue(entries.toArray(NONE), NONE);
    }
    if (c == '[') {
      index++;
      List<DataWeaveValue> elements = new ArrayList<>();
      space();
      if (text.startsWith("]", index)) {
        index++;
        return new ArrayDataWeaveValue(new DataWeaveValue[0]);
      }
      do {
        elements.add(json());
        space();
      } while (text.startsWith(",", index) && ++index > 0);
      expect(']');
      return new ArrayDataWeaveValue(elements.toArray(new DataWeaveValue[0]));
    }
    if (c == '"') {
      return new SimpleDataWeaveValue(string(), NONE);
    }
    // A |...| literal comes back as a plain string in this stub, while DataWeave reads it as a
    // date or time. The text up to the next same character is taken as it is, with no escapes.
    if (dw && (c == '|' || c == '\'')) {
      int end = text.indexOf(c, index + 1);
      if (end < 0) {
        throw error();
      }
      String literal = text.substring(index + 1, end);
      index = end + 1;
      return new SimpleDataWeaveValue(literal, NONE);
    }
    for (String literal : new String[] {"true", "false", "null"}) {
      if (text.startsWith(literal, index)) {
        index += literal.length();
        return new SimpleDataWeaveValue(literal.equals("null") ? null : Boolean.valueOf(literal), NONE);
      }
    }
    int start = index;
    while (index < text.length() && "+-0123456789.eE".indexOf(text.charAt(index)) >= 0) {
      index++;
    }
    try {
      return new SimpleDataWeaveValue(new BigDecimal(text.substring(start, index)), NONE);
    } catch (NumberFormatException e) {
      index = start;
      throw error();
    }
  }

  private void expect(char c) {
    if (index >= text.length() || text.charAt(index) != c) {
      throw error();
    }
    index++;
  }

  private String string() {
    expect('"');
    StringBuilder result = new StringBuilder();
    while (index < text.length() && text.charAt(index) != '"') {
      char c = text.charAt(index++);
      if (c == '\\' && index < text.length()) {
        char escaped = text.charAt(index++);
        switch (escaped) {
          case 'n': result.append('\n'); break;
          case 't': result.append('\t'); break;
          case 'r': result.append('\r'); break;
          case 'b': result.append('\b'); break;
          case 'f': result.append('\f'); break;
          case 'u': result.append((char) Integer.parseInt(text.substring(index, index + 4), 16)); index += 4; break;
          default: result.append(escaped);
        }
      } else {
        result.append(c);
      }
    }
    expect('"');
    return result.toString();
  }

  private static DataWeaveValue xml(String content) {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(content))).getDocumentElement();
      return new ObjectDataWeaveValue(new DataWeaveNameValue[] {element(root)}, NONE);
    } catch (Exception e) {
      throw new IllegalArgumentException("Invalid XML: " + e.getMessage(), e);
    }
  }

  private static DataWeaveNameValue element(Element element) {
    List<DataWeaveNameValue> attributes = new ArrayList<>();
    NamedNodeMap map = element.getAttributes();
    for (int i = 0; i < map.getLength(); i++) {
      Node attribute = map.item(i);
      if (!"xmlns".equals(attribute.getPrefix()) && !"xmlns".equals(attribute.getNodeName())) {
        attributes.add(new DataWeaveNameValue(name(attribute), new SimpleDataWeaveValue(attribute.getNodeValue(), NONE)));
      }
    }
    List<DataWeaveNameValue> children = new ArrayList<>();
    NodeList nodes = element.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i) instanceof Element) {
        children.add(element((Element) nodes.item(i)));
      }
    }
    DataWeaveNameValue[] attrs = attributes.toArray(NONE);
    DataWeaveValue value = children.isEmpty() ? new SimpleDataWeaveValue(element.getTextContent(), attrs)
        : new ObjectDataWeaveValue(children.toArray(NONE), attrs);
    return new DataWeaveNameValue(name(element), value);
  }

  private static QName name(Node node) {
    String local = node.getLocalName() == null ? node.getNodeName() : node.getLocalName();
    return new QName(local, Option.apply(node.getNamespaceURI()));
  }

  /**
   * Each line is split at every comma, so a quoted cell holding a comma becomes two cells here,
   * unlike DataWeave's CSV reader, which honours its quote character.
   */
  private static DataWeaveValue csv(String content) {
    String[] lines = content.split("\\r?\\n");
    String[] header = lines[0].split(",", -1);
    List<DataWeaveValue> rows = new ArrayList<>();
    for (int i = 1; i < lines.length; i++) {
      if (lines[i].isEmpty()) {
        continue;
      }
      String[] cells = lines[i].split(",", -1);
      DataWeaveNameValue[] row = new DataWeaveNameValue[header.length];
      for (int j = 0; j < header.length; j++) {
        row[j] = new DataWeaveNameValue(new QName(header[j].trim(), Option.empty()),
                                        new SimpleDataWeaveValue(j < cells.length ? cells[j].trim() : "", NONE));
      }
      rows.add(new ObjectDataWeaveValue(row, NONE));
    }
    return new ArrayDataWeaveValue(rows.toArray(new DataWeaveValue[0]));
  }
}
