package com.garletia.agent.services.administration.components.serialization;

/**
 * Keeps the new value of a component's configurable field beyond the running agent.
 */
public interface ComponentSerializationStrategy {

  void replace(Object value);
}
