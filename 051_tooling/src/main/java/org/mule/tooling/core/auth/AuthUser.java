package org.mule.tooling.core.auth;

import java.util.Objects;

/**
 * A signed-in platform user as kept in secure storage: login name (user id), platform id, e-mail, the persistent
 * token, the platform base URL it was issued by and the user's root organization. Users are equal when their user
 * id, token and base URL are.
 */
public class AuthUser {

  private String userId;
  private String id;
  private String email;
  private String token;
  private String baseUrl;
  private Organization organization;

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  public void setBaseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  public Organization getOrganization() {
    return organization;
  }

  public void setOrganization(Organization organization) {
    this.organization = organization;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof AuthUser)) {
      return false;
    }
    AuthUser other = (AuthUser) obj;
    return Objects.equals(userId, other.userId) && Objects.equals(token, other.token) && Objects.equals(baseUrl, other.baseUrl);
  }

  @Override
  public int hashCode() {
    return Objects.hash(userId, token, baseUrl);
  }
}
