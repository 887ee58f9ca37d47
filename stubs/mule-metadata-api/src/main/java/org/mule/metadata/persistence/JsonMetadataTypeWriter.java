// Stand-in for outside code: org.mule.metadata.persistence.JsonMetadataTypeWriter, with the members its callers use.
package org.mule.metadata.persistence;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;

/** Writes a type as JSON: an object type as its fields, any other type as its format and class. */
public class JsonMetadataTypeWriter {

  private boolean prettyPrint;

  public void setPrettyPrint(boolean prettyPrint) {
    this.prettyPrint = prettyPrint;
  }

  public String toString(MetadataType type) {
    StringBuilder out = new StringBuilder();
    write(type, out, 0);
    return out.toString();
  }

  private void write(MetadataType type, StringBuilder out, int depth) {
    if (type == null) {
      out.append("null");
      return;
    }
    out.append('{');
    field("format", "\"" + type.getMetadataFormat() + "\"", out, depth + 1, true);
    // This stub writes the Java class's simple name as the kind and gives array and union types no
    // nested detail or annotations, unlike the library's writer, which records type kinds with
    // their nested types and annotations.
    field("type", "\"" + type.getClass().getSimpleName() + "\"", out, depth + 1, !(type instanceof ObjectType));
    if (type instanceof ObjectType) {
      newLine(out, depth + 1);
      out.append("\"fields\":").append(prettyPrint ? " {" : "{");
      int count = 0;
      for (ObjectFieldType f : ((ObjectType) type).getFields()) {
        if (count++ > 0) {
          out.append(',');
        }
        newLine(out, depth + 2);
        out.append('"').append(f.getKeyName()).append("\":").append(prettyPrint ? " " : "");
        write(f.getValue(), out, depth + 2);
      }
      newLine(out, depth + 1);
      out.append('}');
    }
    newLine(out, depth);
    out.append('}');
  }

  private void field(String name, String value, StringBuilder out, int depth, boolean comma) {
    newLine(out, depth);
    out.append('"').append(name).append("\":").append(prettyPrint ? " " : "").append(value);
    if (comma) {
      out.append(',');
    }
  }

  private void newLine(StringBuilder out, int depth) {
    if (prettyPrint) {
      out.append('\n').append("  ".repeat(depth));
    }
  }
}
