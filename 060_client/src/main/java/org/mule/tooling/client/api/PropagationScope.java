package org.mule.tooling.client.api;

/** How much of an application one DataSense propagation request resolves. */
public enum PropagationScope {
  COMPONENT, FLOW, CONFIG, APPLICATION
}
