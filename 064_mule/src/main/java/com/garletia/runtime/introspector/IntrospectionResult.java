package com.garletia.runtime.introspector;

import java.util.Map;

import com.garletia.runtime.introspector.model.Flow;
import com.garletia.runtime.introspector.model.java.JavaComponentsResult;

/**
 * What introspecting an application found: its flows by name (from its configuration) and its plug-ins (from its
 * package); each part is empty when the request did not carry what it is read from.
 */
public class IntrospectionResult {

  private final Map<String, Flow> flows;
  private final JavaComponentsResult javaComponents;

  public IntrospectionResult(Map<String, Flow> flows, JavaComponentsResult javaComponents) {
    this.flows = flows;
    this.javaComponents = javaComponents;
  }

  public Map<String, Flow> getFlows() {
    return flows;
  }

  public JavaComponentsResult getJavaComponents() {
    return javaComponents;
  }
}
