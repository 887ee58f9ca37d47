/*
 * Plain holder of an environment's id, name, type and production flag.
 */
package org.mule.tooling.core.auth;

/**
 * An environment of the user's organization.
 */
public class Environment {

  private String id;
  private String name;
  private String type;
  private boolean isProduction;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public boolean isProduction() {
    return isProduction;
  }

  /**
   * Gives only the name, null when it was never set.
   */
  @Override
  public String toString() {
    return name;
  }
}
