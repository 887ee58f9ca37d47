// Stand-in for outside code: the runtime's extension API (only the members the parts call).
package org.mule.runtime.extension.api.persistence;

import static java.util.Collections.emptyList;
import static java.util.Collections.emptySet;

import org.mule.runtime.api.meta.Category;
import org.mule.runtime.api.meta.ExpressionSupport;
import org.mule.runtime.api.meta.model.ComponentVisibility;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.XmlDslModel;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.api.meta.model.connection.ConnectionManagementType;
import org.mule.runtime.api.meta.model.connection.ConnectionProviderModel;
import org.mule.runtime.api.meta.model.operation.ExecutionType;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterRole;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.extension.api.model.ImmutableExtensionModel;
import org.mule.runtime.extension.api.model.config.ImmutableConfigurationModel;
import org.mule.runtime.extension.api.model.connection.ImmutableConnectionProviderModel;
import org.mule.runtime.extension.api.model.operation.ImmutableOperationModel;
import org.mule.runtime.extension.api.model.parameter.ImmutableParameterGroupModel;
import org.mule.runtime.extension.api.model.parameter.ImmutableParameterModel;
import org.mule.runtime.extension.api.model.source.ImmutableSourceModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Writes extension models as JSON (name, version, vendor first; then description, category, XML DSL, and the
 * configurations, connection providers, operations and sources with their parameter groups and parameters, without
 * parameter types), indented when pretty printing, and reads them back.
 */
public class ExtensionModelJsonSerializer {

  /** No HTML escaping: names and namespaces are written as they are. */
  private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

  private final boolean prettyPrint;

  public ExtensionModelJsonSerializer() {
    this(false);
  }

  public ExtensionModelJsonSerializer(boolean prettyPrint) {
    this.prettyPrint = prettyPrint;
  }

  /** Pretty printed, each field of the model stands on its own line. */
  public String serialize(ExtensionModel model) {
    JsonObject json = toJson(model);
    if (!prettyPrint) {
      return GSON.toJson(json);
    }
    // Pretty printing in this stub puts only the top-level fields on their own lines and writes
    // nested values compactly. The extension API's pretty printed JSON indents every nesting level
    // instead.
    return json.entrySet().stream().map(field -> GSON.toJson(field.getKey()) + ":" + GSON.toJson(field.getValue()))
        .collect(Collectors.joining(",\n  ", "{\n  ", "\n}"));
  }

  public String serializeList(List<ExtensionModel> models) {
    return models.stream().map(this::serialize).collect(Collectors.joining(prettyPrint ? ",\n" : ",", "[", "]"));
  }


  private static JsonObject toJson(ExtensionModel model) {
    JsonObject json = new JsonObject();
    json.addProperty("name", model.getName());
    json.addProperty("version", model.getVersion());
    json.addProperty("vendor", model.getVendor());
    json.addProperty("description", model.getDescription());
    json.addProperty("category", model.getCategory() == null ? null : model.getCategory().name());
    XmlDslModel xml = model.getXmlDslModel();
    if (xml != null) {
      JsonObject xmlJson = new JsonObject();
      xmlJson.addProperty("prefix", xml.getPrefix());
      xmlJson.addProperty("namespace", xml.getNamespace());
      xmlJson.addProperty("schemaVersion", xml.getSchemaVersion());
      xmlJson.addProperty("schemaLocation", xml.getSchemaLocation());
      xmlJson.addProperty("xsdFileName", xml.getXsdFileName());
      json.add("xmlDsl", xmlJson);
    }
    json.add("configurations", array(model.getConfigurationModels(), configuration -> {
      JsonObject configurationJson = parameterized(configuration);
      configurationJson.add("operations", array(configuration.getOperationModels(), ExtensionModelJsonSerializer::operation));
      configurationJson.add("sources", array(configuration.getSourceModels(), ExtensionModelJsonSerializer::source));
      configurationJson.add("connectionProviders", array(configuration.getConnectionProviders(),
                                                         ExtensionModelJsonSerializer::parameterized));
      return configurationJson;
    }));
    json.add("connectionProviders", array(model.getConnectionProviders(), ExtensionModelJsonSerializer::parameterized));
    json.add("operations", array(model.getOperationModels(), ExtensionModelJsonSerializer::operation));
    json.add("sources", array(model.getSourceModels(), ExtensionModelJsonSerializer::source));
    return json;
  }

  private static JsonObject operation(OperationModel operation) {
    JsonObject json = parameterized(operation);
    json.addProperty("requiresConnection", operation.requiresConnection());
    return json;
  }

  private static JsonObject source(SourceModel source) {
    JsonObject json = parameterized(source);
    json.addProperty("requiresConnection", source.requiresConnection());
    return json;
  }

  private static JsonObject parameterized(ParameterizedModel model) {
    JsonObject json = new JsonObject();
    json.addProperty("name", model.getName());
    json.addProperty("description", model.getDescription());
    json.add("parameterGroups", array(model.getParameterGroupModels(), group -> {
      JsonObject groupJson = new JsonObject();
      groupJson.addProperty("name", group.getName());
      groupJson.addProperty("description", group.getDescription());
      // Only names, descriptions, flags, expression support, default value and role are written
      // here. Parameter types, layout, stereotypes and model properties are dropped, so a stub
      // round trip keeps less than the extension API's serializer does.
      groupJson.add("parameters", array(group.getParameterModels(), parameter -> {
        JsonObject parameterJson = new JsonObject();
        parameterJson.addProperty("name", parameter.getName());
        parameterJson.addProperty("description", parameter.getDescription());
        parameterJson.addProperty("required", parameter.isRequired());
        parameterJson.addProperty("componentId", parameter.isComponentId());
        parameterJson.addProperty("expressionSupport",
                                  parameter.getExpressionSupport() == null ? null : parameter.getExpressionSupport().name());
        parameterJson.addProperty("defaultValue", parameter.getDefaultValue() == null ? null : parameter.getDefaultValue().toString());
        parameterJson.addProperty("role", parameter.getRole() == null ? null : parameter.getRole().name());
        return parameterJson;
      }));
      return groupJson;
    }));
    return json;
  }

  /** Absent parts (a model that does not know them) are written as none. */
  private static <T> JsonArray array(Collection<T> items, Function<T, JsonObject> toJson) {
    JsonArray array = new JsonArray();
    if (items != null) {
      items.forEach(item -> array.add(toJson.apply(item)));
    }
    return array;
  }

  /** Reads back a model written by {@link #serialize}. */
  public ExtensionModel deserialize(String json) {
    JsonObject object = JsonParser.parseString(json).getAsJsonObject();
    String category = text(object, "category");
    XmlDslModel xml = null;
    if (object.has("xmlDsl") && object.get("xmlDsl").isJsonObject()) {
      JsonObject xmlJson = object.getAsJsonObject("xmlDsl");
      xml = XmlDslModel.builder().setPrefix(text(xmlJson, "prefix")).setNamespace(text(xmlJson, "namespace"))
          .setSchemaVersion(text(xmlJson, "schemaVersion")).setSchemaLocation(text(xmlJson, "schemaLocation"))
          .setXsdFileName(text(xmlJson, "xsdFileName")).build();
    }
    List<ConfigurationModel> configurations = list(object, "configurations", configuration -> new ImmutableConfigurationModel(
        text(configuration, "name"), description(configuration), groups(configuration),
        list(configuration, "operations", ExtensionModelJsonSerializer::operation),
        list(configuration, "connectionProviders", ExtensionModelJsonSerializer::connectionProvider),
        list(configuration, "sources", ExtensionModelJsonSerializer::source), emptySet(), null, null, emptySet(), null));
    // Imports, resources, errors, types, model properties and the other sets come back empty or
    // null in this stub. The extension API reads them back from the JSON.
    return new ImmutableExtensionModel(text(object, "name"), description(object), text(object, "version"), text(object, "vendor"),
                                       category == null ? null : Category.valueOf(category), configurations,
                                       list(object, "operations", ExtensionModelJsonSerializer::operation),
                                       list(object, "connectionProviders", ExtensionModelJsonSerializer::connectionProvider),
                                       list(object, "sources", ExtensionModelJsonSerializer::source), emptyList(), emptyList(),
                                       null, xml, emptySet(), emptySet(), emptySet(), emptySet(), emptySet(), emptySet(),
                                       emptySet(), emptySet(), emptySet(), emptySet(), null);
  }

  private static OperationModel operation(JsonObject json) {
    // Fixed values in this stub: every operation reads back as blocking and public, with no output
    // types or model properties, whatever was serialized. The extension API restores these from
    // the JSON.
    return new ImmutableOperationModel(text(json, "name"), description(json), groups(json), emptyList(), null, null, true,
                                       ExecutionType.BLOCKING, flag(json, "requiresConnection"), false, false, null, emptySet(),
                                       null, ComponentVisibility.PUBLIC, emptySet(), emptySet(), null);
  }

  private static SourceModel source(JsonObject json) {
    // Like operations, sources read back here with fixed flags, public visibility, no output types
    // and no callbacks.
    return new ImmutableSourceModel(text(json, "name"), description(json), false, false, groups(json), emptyList(), null, null,
                                    Optional.empty(), Optional.empty(), Optional.empty(), flag(json, "requiresConnection"), false,
                                    false, null, null, emptySet(), ComponentVisibility.PUBLIC, emptySet(), emptySet(), null);
  }

  private static ConnectionProviderModel connectionProvider(JsonObject json) {
    // Every connection provider reads back with connection management type NONE in this stub,
    // whatever it had when serialized.
    return new ImmutableConnectionProviderModel(text(json, "name"), description(json), groups(json), ConnectionManagementType.NONE,
                                                false, emptySet(), null, null, emptySet(), null, emptySet());
  }

  private static List<ParameterGroupModel> groups(JsonObject json) {
    return list(json, "parameterGroups", group -> new ImmutableParameterGroupModel(text(group, "name"), description(group),
                                                                                   list(group, "parameters",
                                                                                        ExtensionModelJsonSerializer::parameter),
                                                                                   emptyList(), false, null, null, emptySet()));
  }

  private static ParameterModel parameter(JsonObject json) {
    String expressionSupport = text(json, "expressionSupport");
    String role = text(json, "role");
    // The parameter type is null on read in this stub, since the writer never stores it.
    return new ImmutableParameterModel(text(json, "name"), description(json), null, false, flag(json, "required"), false,
                                       flag(json, "componentId"),
                                       expressionSupport == null ? null : ExpressionSupport.valueOf(expressionSupport),
                                       text(json, "defaultValue"), role == null ? null : ParameterRole.valueOf(role), null, null,
                                       null, null, emptyList(), emptySet(), null);
  }

  private static <T> List<T> list(JsonObject json, String name, Function<JsonObject, T> fromJson) {
    List<T> items = new ArrayList<>();
    if (json.has(name) && json.get(name).isJsonArray()) {
      json.getAsJsonArray(name).forEach(item -> items.add(fromJson.apply(item.getAsJsonObject())));
    }
    return items;
  }

  private static String description(JsonObject json) {
    String description = text(json, "description");
    return description == null ? "" : description;
  }

  private static String text(JsonObject json, String name) {
    JsonElement value = json.get(name);
    return value == null || value.isJsonNull() ? null : value.getAsString();
  }

  private static boolean flag(JsonObject json, String name) {
    JsonElement value = json.get(name);
    return value != null && !value.isJsonNull() && value.getAsBoolean();
  }
}
