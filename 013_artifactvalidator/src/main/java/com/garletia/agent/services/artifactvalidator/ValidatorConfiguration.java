package com.garletia.agent.services.artifactvalidator;

import java.util.Map;

/**
 * One configured validation: the validators of a type (or the one of that type with the given name),
 * with extra arguments.
 */
public class ValidatorConfiguration {

  private String type;
  private String name;
  private boolean enabled;
  private Map<String, Object> args;

  public String getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public Map<String, Object> getArgs() {
    return args;
  }
}
