/*
 * A request to run a DataWeave script together with sample input: an optional payload, optional
 * attributes, variables, an optional metadata event type, and global and function bindings. It is
 * built through newExecutionRequest() and the builder. Execution code can call isValid to check
 * that an attached content reader still returns the same script, and getEventModel to turn the
 * input into an event model. equals and hashCode compare the script and inputs, and they compare
 * bindings through MetadataTypeHelper.hashCode instead of the MetadataType values' own equality.
 */
package org.mule.tooling.client;

import java.util.Collections;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.api.DataWeaveExecutionRequest;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.client.metadata.MetadataTypeHelper;
import org.mule.tooling.event.model.EventModel;
import org.mule.tooling.event.model.MessageModel;
import org.mule.tooling.event.model.TypedValueModel;
import org.mule.tooling.utils.IContentReader;

public class ToolingDataWeaveExecutionRequest implements DataWeaveExecutionRequest {

  private final String script;
  private final Optional<TypedValueModel> payload;
  private final Optional<TypedValueModel> attributes;
  private final Map<String, TypedValueModel> variables;
  private final Optional<MetadataEvent> eventType;
  private final Map<String, MetadataType> globalBindings;
  private final Map<String, MetadataType> functionBindings;

  // The contentReader is used as a mechanism to validate the request. The content return from the read must be the same
  // as the returned in the script field.
  private IContentReader reader;

  public ToolingDataWeaveExecutionRequest(String script, IContentReader reader,
                                          Optional<TypedValueModel> payload,
                                          Optional<TypedValueModel> attributes,
                                          Map<String, TypedValueModel> variables,
                                          Optional<MetadataEvent> eventType,
                                          Map<String, MetadataType> globalBindings, Map<String, MetadataType> functionBindings) {
    this.script = script;
    this.reader = reader;
    this.payload = payload;
    this.attributes = attributes;
    this.variables = variables;
    this.eventType = eventType;
    this.globalBindings = globalBindings;
    this.functionBindings = functionBindings;
  }


  @Override
  public boolean isValid() {
    // With no reader the request is always valid; with a reader it is valid only while the
    // reader's current content equals the script, so a stale request fails once the source has
    // changed.
    if (reader != null) {
      // Take the dataweave content to avoid any kind of NPE
      if (!script.equals(reader.getContent())) {
        return false;
      }
    }
    return true;
  }

  @Override
  public Optional<MetadataEvent> getEventType() {
    return eventType;
  }


  @Override
  public Map<String, MetadataType> getGlobalBindings() {
    return globalBindings;
  }


  @Override
  public Map<String, MetadataType> getFunctionBindings() {
    return functionBindings;
  }

  @Override
  public String getScript() {
    return script;
  }

  @Override
  public EventModel getEventModel() {
    // A new EventModel is built on each call. Payload and attributes are set on the message only
    // when present, and the variables map is passed on as given.
    EventModel.Builder eventModelBuilder = EventModel.builder();
    MessageModel.Builder messageModel = MessageModel.builder();
    payload.ifPresent(messageModel::withPayload);
    attributes.ifPresent(messageModel::withAttributes);
    return eventModelBuilder.withMessage(messageModel.build()).withVariables(variables).build();
  }


  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Standard 31-multiplier combination. Binding maps go through bindingsHashCode so that they
    // agree with the binding comparison in equals; the reader takes no part.
    result = prime * result + ((attributes == null) ? 0 : attributes.hashCode());
    result = prime * result + ((eventType == null) ? 0 : eventType.hashCode());
    result = prime * result + ((functionBindings == null) ? 0 : bindingsHashCode(functionBindings));
    result = prime * result + ((globalBindings == null) ? 0 : bindingsHashCode(globalBindings));
    result = prime * result + ((payload == null) ? 0 : payload.hashCode());
    result = prime * result + ((script == null) ? 0 : script.hashCode());
    result = prime * result + ((variables == null) ? 0 : variables.hashCode());
    return result;
  }


  /**
   * Folds each key's hash and the helper hash of each value into the result in map iteration
   * order. An empty map gives 1, and a map with one entry of key hash k and value hash v gives (31
   * + k) * 31 + v.
   */
  private int bindingsHashCode(Map<String, MetadataType> bindings) {
    final int prime = 31;
    int result = 1;
    for (Entry<String, MetadataType> field : bindings.entrySet()) {
      String fieldName = field.getKey();
      result = prime * result + ((fieldName == null) ? 0 : fieldName.hashCode());
      MetadataType value = field.getValue();
      result = prime * result + ((value == null) ? 0 : MetadataTypeHelper.hashCode(value));
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    ToolingDataWeaveExecutionRequest other = (ToolingDataWeaveExecutionRequest) obj;
    if (attributes == null) {
      if (other.attributes != null)
        return false;
    } else if (!attributes.equals(other.attributes))
      return false;
    if (eventType == null) {
      if (other.eventType != null)
        return false;
    } else if (!eventType.equals(other.eventType))
      return false;
    if (functionBindings == null) {
      if (other.functionBindings != null)
        return false;
    } else if (!bindingsEquality(functionBindings, other.functionBindings))
      return false;
    if (globalBindings == null) {
      if (other.globalBindings != null)
        return false;
    } else if (!bindingsEquality(globalBindings, other.globalBindings))
      return false;
    if (payload == null) {
      if (other.payload != null)
        return false;
    } else if (!payload.equals(other.payload))
      return false;
    if (script == null) {
      if (other.script != null)
        return false;
    } else if (!script.equals(other.script))
      return false;
    if (variables == null) {
      if (other.variables != null)
        return false;
    } else if (!variables.equals(other.variables))
      return false;
    return true;
  }

  /**
   * Sizes must match. Each key must then map to a non-null type in the other map whose
   * MetadataTypeHelper hash equals that of this map's value. With equal sizes this check covers
   * every key in both maps.
   */
  private boolean bindingsEquality(Map<String, MetadataType> bindings, Map<String, MetadataType> otherBindings) {
    if (bindings.size() != otherBindings.size()) {
      return false;
    }
    for (Entry<String, MetadataType> binding : bindings.entrySet()) {
      MetadataType metadataType = otherBindings.get(binding.getKey());
      if (metadataType == null) {
        return false;
      }
      if (MetadataTypeHelper.hashCode(metadataType) != MetadataTypeHelper.hashCode(binding.getValue())) {
        return false;
      }
    }
    return true;
  }

  public static Builder newExecutionRequest() {
    return new Builder();
  }

  public static final class Builder {

    /**
     * The script defaults to an empty string, not null, and the reader to null, so a request built
     * with no setters is valid and has empty inputs.
     */
    private String script = "";
    private Optional<TypedValueModel> payload = Optional.empty();
    private Optional<TypedValueModel> attributes = Optional.empty();
    private Map<String, TypedValueModel> variables = Collections.emptyMap();
    private Optional<MetadataEvent> eventType = Optional.empty();
    private Map<String, MetadataType> globalBindings = Collections.emptyMap();
    private Map<String, MetadataType> functionBindings = Collections.emptyMap();
    private IContentReader reader;


    private Builder() {}

    public ToolingDataWeaveExecutionRequest build() {
      return new ToolingDataWeaveExecutionRequest(script, reader, payload, attributes, variables, eventType, globalBindings,
                                                  functionBindings);
    }

    public Builder withScript(String script) {
      this.script = script;
      return this;
    }

    public Builder withPayload(TypedValueModel payload) {
      // A null payload, attributes value or event type becomes an empty Optional, so getEventModel
      // simply skips it.
      this.payload = Optional.ofNullable(payload);
      return this;
    }

    public Builder withAttributes(TypedValueModel attributes) {
      this.attributes = Optional.ofNullable(attributes);
      return this;
    }

    /**
     * Maps are stored as given; passing null here leaves a null map that hashCode and equals treat
     * as a distinct value.
     */
    public Builder withVariables(Map<String, TypedValueModel> variables) {
      this.variables = variables;
      return this;
    }

    public Builder withEventType(MetadataEvent eventType) {
      this.eventType = Optional.ofNullable(eventType);
      return this;
    }

    public Builder withGlobalBindings(Map<String, MetadataType> globalBindings) {
      this.globalBindings = globalBindings;
      return this;
    }

    public Builder withFunctionBindings(Map<String, MetadataType> functionBindings) {
      this.functionBindings = functionBindings;
      return this;
    }

    public Builder withContentReader(IContentReader reader) {
      this.reader = reader;
      return this;
    }
  }



}
