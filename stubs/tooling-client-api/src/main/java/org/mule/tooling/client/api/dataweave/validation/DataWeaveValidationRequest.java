// Stand-in for outside code: org.mule.tooling.client.api.dataweave.validation.DataWeaveValidationRequest, with the members its callers use.
package org.mule.tooling.client.api.dataweave.validation;

import java.io.Serializable;
import java.util.Map;

import org.mule.metadata.api.model.MetadataType;

/**
 * A script to check, with the types of what it may read: the event's parts (fields of the event type: payload,
 * attributes, vars...), global names and functions.
 */
public class DataWeaveValidationRequest implements Serializable {

  private final String script;
  private final MetadataType eventType;
  private final Map<String, MetadataType> globalBindings;
  private final Map<String, MetadataType> functionBindings;

  public DataWeaveValidationRequest(String script, MetadataType eventType, Map<String, MetadataType> globalBindings,
                                    Map<String, MetadataType> functionBindings) {
    this.script = script;
    this.eventType = eventType;
    this.globalBindings = globalBindings;
    this.functionBindings = functionBindings;
  }

  public String getScript() {
    return script;
  }

  public MetadataType getEventType() {
    return eventType;
  }

  public Map<String, MetadataType> getGlobalBindings() {
    return globalBindings;
  }

  public Map<String, MetadataType> getFunctionBindings() {
    return functionBindings;
  }
}
