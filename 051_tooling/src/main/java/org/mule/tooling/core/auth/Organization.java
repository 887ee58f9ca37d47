package org.mule.tooling.core.auth;

/**
 * A platform organization (business group) the user belongs to.
 */
public class Organization {

  private String id;
  private String name;

  public Organization() {
  }

  public Organization(String id, String name) {
    this.id = id;
    this.name = name;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return name;
  }
}
