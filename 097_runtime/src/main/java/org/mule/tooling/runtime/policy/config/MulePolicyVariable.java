/*
 * A Configuration entry whose property name, default value and type are fixed at construction,
 * with a description that can be set later. optional, minimumValue and maximumValue always return
 * null.
 */
package org.mule.tooling.runtime.policy.config;

import org.mule.policies.model.Configuration;

/**
 * A policy configuration property the studio supplies itself, with its default value and type; it is optional and
 * unbounded.
 */
public class MulePolicyVariable implements Configuration {

  private final String propertyName;
  private final String defaultValue;
  private final String type;
  /**
   * The only mutable field; it is null until setDescription is called.
   */
  private String description;

  public MulePolicyVariable(String propertyName, String defaultValue, String type) {
    this.propertyName = propertyName;
    this.defaultValue = defaultValue;
    this.type = type;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public String propertyName() {
    return propertyName;
  }

  @Override
  public String type() {
    return type;
  }

  @Override
  public String description() {
    return description;
  }

  @Override
  public String defaultValue() {
    return defaultValue;
  }

  @Override
  public Boolean optional() {
    // Returns a null Boolean rather than false, so a caller that unboxes it must check for null
    // first.
    return null;
  }

  @Override
  public Integer minimumValue() {
    return null;
  }

  @Override
  public Integer maximumValue() {
    return null;
  }
}
