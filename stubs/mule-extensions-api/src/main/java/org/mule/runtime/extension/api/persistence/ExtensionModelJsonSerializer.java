// Stand-in for outside code: the runtime's extension API (only the members the parts call).
package org.mule.runtime.extension.api.persistence;

import org.mule.runtime.api.meta.model.ExtensionModel;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Writes extension models as JSON (name, version, vendor), indented when pretty printing, and reads them back.
 */
public class ExtensionModelJsonSerializer {

  private final boolean prettyPrint;

  public ExtensionModelJsonSerializer() {
    this(false);
  }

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

  /** Reads back a model written by {@link #serialize}: its name, version and vendor. */
  public ExtensionModel deserialize(String json) {
    com.google.gson.JsonObject object = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
    java.util.function.Function<String, String> text =
        name -> object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    return new org.mule.runtime.extension.api.model.ImmutableExtensionModel(text.apply("name"), "", text.apply("version"),
                                                                            text.apply("vendor"), null,
                                                                            java.util.Collections.emptyList(),
                                                                            java.util.Collections.emptyList(),
                                                                            java.util.Collections.emptyList(),
                                                                            java.util.Collections.emptyList(),
                                                                            java.util.Collections.emptyList(),
                                                                            java.util.Collections.emptyList(), null, null,
                                                                            java.util.Collections.emptySet(),
                                                                            java.util.Collections.emptySet(),
                                                                            java.util.Collections.emptySet(),
                                                                            java.util.Collections.emptySet(),
                                                                            java.util.Collections.emptySet(),
                                                                            java.util.Collections.emptySet(),
                                                                            java.util.Collections.emptySet(),
                                                                            java.util.Collections.emptySet(),
                                                                            java.util.Collections.emptySet(),
                                                                            java.util.Collections.emptySet(), null);
  }
}
