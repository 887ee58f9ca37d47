/*
 * Holds a fixed proxy user and password, compared and hashed by both values.
 */
package org.mule.tooling.core.net;

import java.util.Objects;

/**
 * User and password of a proxy.
 */
public class DefaultProxyAuthentication implements ProxyAuthentication {

  private final String user;
  private final String password;

  public DefaultProxyAuthentication(String user, String password) {
    this.user = user;
    this.password = password;
  }

  @Override
  public String getUser() {
    return user;
  }

  @Override
  public String getPassword() {
    return password;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof DefaultProxyAuthentication)) {
      return false;
    }
    DefaultProxyAuthentication other = (DefaultProxyAuthentication) obj;
    // A null user or password on both sides counts as equal.
    return Objects.equals(user, other.user) && Objects.equals(password, other.password);
  }

  @Override
  public int hashCode() {
    return Objects.hash(user, password);
  }

  @Override
  public String toString() {
    // Shows only the user, so printing or logging the object leaves out the password.
    return "user " + user;
  }
}
