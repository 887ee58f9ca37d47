/*
 * Turns the agent's JSON answer to a connection test into a ConnectivityTestingResponse. It reads
 * the known fields directly and copies every other top-level field into the additional properties
 * as JSON text. The error type is rebuilt from nested objects, following the parent chain
 * recursively.
 */
package org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.componentId.connection;

import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.mule.runtime.api.message.ErrorType;
import org.mule.tooling.agent.rest.client.tooling.applications.applicationId.components.componentId.connection.model.ConnectivityTestingResponse;

/**
 * Reads the agent's JSON answer to a connection test. The error type comes as its identifier and namespace.
 */
public class ConnectivityTestingResponseSerializer {

  public ConnectivityTestingResponse deserialize(String content) {
    JsonObject json = JsonParser.parseString(content).getAsJsonObject();
    // A missing validationStatus reads as false, and missing or null text fields read as null.
    ConnectivityTestingResponse response =
        new ConnectivityTestingResponse(json.has("validationStatus") && json.get("validationStatus").getAsBoolean(),
                                        string(json, "message"), errorType(json.get("errorType")), string(json, "reason"),
                                        string(json, "exception"));
    for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
      switch (entry.getKey()) {
        case "validationStatus":
        case "message":
        case "errorType":
        case "reason":
        case "exception":
          break;
        default:
          // Each value is stored via JsonElement.toString, so it keeps its JSON form: a string x
          // is stored with its quotes, and an object is stored as its full JSON text.
          response.getAdditionalProperties().put(entry.getKey(), entry.getValue().toString());
      }
    }
    return response;
  }

  private static String string(JsonObject json, String name) {
    JsonElement value = json.get(name);
    return value == null || value.isJsonNull() ? null : value.getAsString();
  }

  /**
   * Returns null when the element is absent or is not an object. Recursion stops at the first
   * parentErrorType that is missing or not an object, so a type with one parent yields a chain of
   * two.
   */
  private static ErrorType errorType(JsonElement json) {
    if (json == null || !json.isJsonObject()) {
      return null;
    }
    String identifier = string(json.getAsJsonObject(), "identifier");
    String namespace = string(json.getAsJsonObject(), "namespace");
    ErrorType parent = errorType(json.getAsJsonObject().get("parentErrorType"));
    return new ErrorType() {

      @Override
      public String getIdentifier() {
        return identifier;
      }

      @Override
      public String getNamespace() {
        return namespace;
      }

      @Override
      public ErrorType getParentErrorType() {
        return parent;
      }

      @Override
      public String toString() {
        // With namespace NS and identifier ID this prints NS:ID; a missing part prints as null.
        return namespace + ":" + identifier;
      }
    };
  }
}
