// Stand-in for outside code: the writers of org.mule.weave.v2.runtime, turning a value into text of a data format.
package org.mule.weave.v2.runtime;

/** Writes values as JSON, XML or CSV text; other mime types are refused. */
class ValueWriter {

  static String write(DataWeaveValue value, String mimeType) {
    String mime = mimeType == null ? "application/json" : mimeType;
    StringBuilder out = new StringBuilder();
    if (mime.endsWith("json")) {
      json(value, "", out);
    } else if (mime.endsWith("xml")) {
      out.append("<?xml version='1.0' encoding='UTF-8'?>\n");
      if (!(value instanceof ObjectDataWeaveValue) || ((ObjectDataWeaveValue) value).entries().length != 1) {
        throw new IllegalArgumentException("XML output needs an object with one root key");
      }
      DataWeaveNameValue root = ((ObjectDataWeaveValue) value).entries()[0];
      xml(root.name().name(), root.value(), "", out);
    } else if (mime.endsWith("csv")) {
      csv(value, out);
    } else {
      // Only JSON, XML and CSV are written here, while DataWeave also writes formats such as plain
      // text.
      throw new IllegalArgumentException("The DataWeave stand-in does not write " + mime);
    }
    return out.toString();
  }

  private static String quote(String text) {
    return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
  }

  private static void json(DataWeaveValue value, String indent, StringBuilder out) {
    if (value instanceof ObjectDataWeaveValue) {
      DataWeaveNameValue[] entries = ((ObjectDataWeaveValue) value).entries();
      out.append("{");
      for (int i = 0; i < entries.length; i++) {
        out.append(i == 0 ? "\n" : ",\n").append(indent).append("  ").append(quote(entries[i].name().name())).append(": ");
        json(entries[i].value(), indent + "  ", out);
      }
      out.append(entries.length == 0 ? "" : "\n" + indent).append("}");
    } else if (value instanceof ArrayDataWeaveValue) {
      DataWeaveValue[] elements = ((ArrayDataWeaveValue) value).elements();
      out.append("[");
      for (int i = 0; i < elements.length; i++) {
        out.append(i == 0 ? "\n" : ",\n").append(indent).append("  ");
        json(elements[i], indent + "  ", out);
      }
      out.append(elements.length == 0 ? "" : "\n" + indent).append("]");
    } else {
      int type = value.typeOf();
      String text = ((SimpleDataWeaveValue) value).valueAsString();
      out.append(type == DataWeaveValueTypes.String() ? quote(text) : text);
    }
  }

  private static void xml(String name, DataWeaveValue value, String indent, StringBuilder out) {
    if (value instanceof ArrayDataWeaveValue) {
      for (DataWeaveValue element : ((ArrayDataWeaveValue) value).elements()) {
        xml(name, element, indent, out);
      }
      return;
    }
    // Attributes of the value are not written in this stub, unlike DataWeave's XML writer, which
    // writes them on the element.
    out.append(indent).append("<").append(name).append(">");
    if (value instanceof ObjectDataWeaveValue) {
      out.append("\n");
      for (DataWeaveNameValue entry : ((ObjectDataWeaveValue) value).entries()) {
        xml(entry.name().name(), entry.value(), indent + "  ", out);
      }
      out.append(indent);
    } else if (value.typeOf() != DataWeaveValueTypes.Null()) {
      out.append(((SimpleDataWeaveValue) value).valueAsString().replace("&", "&amp;").replace("<", "&lt;"));
    }
    out.append("</").append(name).append(">\n");
  }

  /**
   * Cells are written without quotes, so a value holding a comma splits its row here, unlike
   * DataWeave's CSV writer, which quotes such values.
   */
  private static void csv(DataWeaveValue value, StringBuilder out) {
    if (!(value instanceof ArrayDataWeaveValue)) {
      throw new IllegalArgumentException("CSV output needs an array of objects");
    }
    boolean header = true;
    for (DataWeaveValue row : ((ArrayDataWeaveValue) value).elements()) {
      DataWeaveNameValue[] cells = ((ObjectDataWeaveValue) row).entries();
      if (header) {
        for (int i = 0; i < cells.length; i++) {
          out.append(i == 0 ? "" : ",").append(cells[i].name().name());
        }
        out.append("\n");
        header = false;
      }
      for (int i = 0; i < cells.length; i++) {
        DataWeaveValue cell = cells[i].value();
        out.append(i == 0 ? "" : ",").append(cell instanceof SimpleDataWeaveValue ? ((SimpleDataWeaveValue) cell).valueAsString() : "");
      }
      out.append("\n");
    }
  }
}
