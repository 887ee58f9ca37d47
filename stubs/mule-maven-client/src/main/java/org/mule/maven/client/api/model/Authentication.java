// Stand-in for outside code: the runtime's Maven client (only the members the parts call).
package org.mule.maven.client.api.model;

public class Authentication {

  private final String username;
  private final String password;

  public Authentication(String username, String password) {
    this.username = username;
    this.password = password;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }
}
