package org.mule.tooling.core.auth;

/**
 * The profile of the signed-in user, as the accounts service returns it.
 */
public class User {

  private String id;
  private String username;
  private String email;
  private Organization organization;

  public String getId() {
    return id;
  }

  public String getUsername() {
    return username;
  }

  public String getEmail() {
    return email;
  }

  public Organization getOrganization() {
    return organization;
  }
}
