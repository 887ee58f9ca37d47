// Stand-in for outside code: org.mule.weave.v2.scaffolding.ScaffoldingService, with the members its callers use.
package org.mule.weave.v2.scaffolding;

import java.util.ArrayList;
import java.util.Map;

import org.mule.weave.v2.ts.WeaveType;

/**
 * Writes a script whose result is sample data of a type: objects with each field, arrays with the configured number
 * of items, and a sample value of each simple type.
 */
public class ScaffoldingService {

  public String scaffold(WeaveType type, String mimeType, Map<String, Object> writerProperties,
                         ScaffoldingConfiguration configuration) {
    return scaffold(type, mimeType, writerProperties, configuration, (path, value) -> true);
  }

  public String scaffold(WeaveType type, String mimeType, Map<String, Object> writerProperties,
                         ScaffoldingConfiguration configuration, ScaffoldingFilter filter) {
    StringBuilder script = new StringBuilder("%dw 2.0\noutput ").append(mimeType);
    if (writerProperties != null && !writerProperties.isEmpty()) {
      StringBuilder properties = new StringBuilder();
      writerProperties.forEach((name, value) -> properties.append(properties.length() == 0 ? " " : ", ").append(name)
          .append("=").append(value instanceof String ? "\"" + value + "\"" : value));
      script.append(properties);
    }
    script.append("\n---\n");
    value(type, new WeaveTypePath(new ArrayList<>()), configuration, filter, "", script);
    return script.append("\n").toString();
  }

  private void value(WeaveType type, WeaveTypePath path, ScaffoldingConfiguration configuration, ScaffoldingFilter filter,
                     String indent, StringBuilder out) {
    if (type.item() != null) {
      out.append("[");
      WeaveTypePath itemPath = path.child("[]");
      if (filter.accepts(itemPath, type.item())) {
        for (int i = 0; i < configuration.collectionElementAmount(); i++) {
          out.append(i == 0 ? "\n" : ",\n").append(indent).append("  ");
          value(type.item(), itemPath, configuration, filter, indent + "  ", out);
        }
        out.append("\n").append(indent);
      }
      out.append("]");
    } else if ("Object".equals(type.name())) {
      out.append("{");
      boolean first = true;
      for (Map.Entry<String, WeaveType> field : type.fields().entrySet()) {
        WeaveTypePath fieldPath = path.child(field.getKey());
        if (filter.accepts(fieldPath, field.getValue())) {
          out.append(first ? "\n" : ",\n").append(indent).append("  ").append(field.getKey()).append(": ");
          value(field.getValue(), fieldPath, configuration, filter, indent + "  ", out);
          first = false;
        }
      }
      out.append(first ? "" : "\n" + indent).append("}");
    } else {
      switch (type.name()) {
        case "String": out.append("\"????\""); break;
        case "Number": out.append("0"); break;
        case "Boolean": out.append("true"); break;
        case "DateTime": out.append("|2003-10-01T23:57:59Z|"); break;
        case "Date": out.append("|2003-10-01|"); break;
        case "Time": out.append("|23:57:59|"); break;
        default: out.append("null");
      }
    }
  }
}
