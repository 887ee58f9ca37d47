// Stand-in for outside code: the runtime's extension API (only the members the parts call).
package org.mule.runtime.extension.api.persistence;

import org.mule.runtime.api.meta.model.ExtensionModel;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Writes extension models as JSON (name, version, vendor), indented when pretty printing.
 */
public class ExtensionModelJsonSerializer {

  private final boolean prettyPrint;

  public ExtensionModelJsonSerializer(boolean prettyPrint) {
    this.prettyPrint = prettyPrint;
  }

  public String serialize(ExtensionModel model) {
    String separator = prettyPrint ? ",\n  " : ",";
    String open = prettyPrint ? "{\n  " : "{";
    String close = prettyPrint ? "\n}" : "}";
    return open + field("name", model.getName()) + separator + field("version", model.getVersion()) + separator
        + field("vendor", model.getVendor()) + close;
  }

  public String serializeList(List<ExtensionModel> models) {
    return models.stream().map(this::serialize).collect(Collectors.joining(prettyPrint ? ",\n" : ",", "[", "]"));
  }

  private static String field(String name, String value) {
    return "\"" + name + "\":" + (value == null ? "null" : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
  }
}
