package com.garletia.runtime.introspector.model;

/**
 * A flow of an application: whether a source triggers it and whether it implements an operation of an API (the API
 * router names such flows {@code method:\resource[:config]}).
 */
public class Flow {

  private final boolean trigger;
  private final boolean apiImplementation;

  public Flow(boolean trigger, boolean apiImplementation) {
    this.trigger = trigger;
    this.apiImplementation = apiImplementation;
  }

  public boolean isTrigger() {
    return trigger;
  }

  public boolean isApiImplementation() {
    return apiImplementation;
  }
}
