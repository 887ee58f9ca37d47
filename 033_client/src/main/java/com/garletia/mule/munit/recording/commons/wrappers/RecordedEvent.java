/*
 * Built inside the runtime from an interception event. The payload, the attributes and each
 * variable go through RecordedTypedValue.valueOf with the same expression language, so values that
 * cannot be serialised as they are, such as streams, are read into ones that can. The result is
 * what the recording server places under the EVENT key.
 */
package com.garletia.mule.munit.recording.commons.wrappers;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.interception.InterceptionEvent;

/**
 * A copy of an intercepted event that can travel to the recording client: its payload, its
 * attributes and its variables.
 */
public class RecordedEvent implements Serializable {

  private static final long serialVersionUID = 1L;

  private final RecordedTypedValue payload;
  private final RecordedTypedValue attributes;
  /**
   * A LinkedHashMap keeps the variables in the order the event's map gave them.
   */
  private final Map<String, RecordedTypedValue> variables = new LinkedHashMap<>();

  public RecordedEvent(ExpressionLanguage expressionLanguage, InterceptionEvent event) {
    this.payload = RecordedTypedValue.valueOf(expressionLanguage, event.getMessage().getPayload());
    this.attributes = RecordedTypedValue.valueOf(expressionLanguage, event.getMessage().getAttributes());
    // valueOf returns null for a null typed value, so a variable without one is kept as a null
    // entry.
    event.getVariables()
        .forEach((name, value) -> variables.put(name, RecordedTypedValue.valueOf(expressionLanguage, value)));
  }

  public RecordedTypedValue getPayload() {
    return payload;
  }

  public RecordedTypedValue getAttributes() {
    return attributes;
  }

  /**
   * The live map is returned, not a copy.
   */
  public Map<String, RecordedTypedValue> getVariables() {
    return variables;
  }

  @Override
  public String toString() {
    return "RecordedEvent[payload=" + payload + ", attributes=" + attributes + ", variables=" + variables + "]";
  }
}
