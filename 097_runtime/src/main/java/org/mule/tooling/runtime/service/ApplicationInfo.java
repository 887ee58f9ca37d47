package org.mule.tooling.runtime.service;

import java.util.Map;
import java.util.Objects;

/**
 * An application as the agent lists it: its name, the domain it belongs to and its lifecycle state.
 */
public class ApplicationInfo {

  public static final String PARAM_NAME = "name";
  public static final String PARAM_DOMAIN = "domain";
  public static final String PARAM_STATE = "state";

  private final String name;
  private final String domainName;
  private final ApplicationState state;

  public ApplicationInfo(String name, String domainName, ApplicationState state) {
    this.name = name;
    this.domainName = domainName;
    this.state = state;
  }

  /**
   * Expects a map parsed from the agent's JSON; the state is matched by name, case aside.
   */
  public static ApplicationInfo create(Map<String, String> applicationJsonMap) {
    String state = applicationJsonMap.get(PARAM_STATE);
    return new ApplicationInfo(applicationJsonMap.get(PARAM_NAME), applicationJsonMap.get(PARAM_DOMAIN),
        state == null ? null : ApplicationState.valueOf(state.toUpperCase()));
  }

  public String getName() {
    return name;
  }

  public String getDomainName() {
    return domainName;
  }

  public ApplicationState getState() {
    return state;
  }

  @Override
  public String toString() {
    return "[Application Name: " + name + " - Domain: " + domainName + " - State: " + state + "]";
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, domainName, state);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    ApplicationInfo other = (ApplicationInfo) obj;
    return Objects.equals(name, other.name) && Objects.equals(domainName, other.domainName) && state == other.state;
  }
}
