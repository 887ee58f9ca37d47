package com.garletia.agent.domain.tooling.dataweave.model;

import java.util.Map;

/**
 * The event a preview script runs against: its variables and its message.
 */
public class Event {

  private Map<String, TypedValue> variables;
  private Message message;

  public Event() {}

  public Event(Map<String, TypedValue> variables, Message message) {
    this.variables = variables;
    this.message = message;
  }

  public Map<String, TypedValue> getVariables() {
    return variables;
  }

  public Message getMessage() {
    return message;
  }
}
