/*
 * Holds the host, port and optional credentials of the HTTP proxy, filled either by the Mule
 * runtime from the annotated fields or through the four-argument constructor, and read back
 * through getters.
 */
package org.mule.extension.salesforce.internal.param;

import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Password;

/**
 * HTTP proxy through which the connector sends its requests.
 */
public class ProxyConfiguration {

  @Parameter
  @DisplayName("Host")
  private String host;

  @Parameter
  @DisplayName("Port")
  private int port;

  @Parameter
  @Optional
  @DisplayName("Username")
  private String username;

  @Parameter
  @Optional
  @Password
  @DisplayName("Password")
  private String password;

  public ProxyConfiguration() {}

  public ProxyConfiguration(String host, int port, String username, String password) {
    this.host = host;
    this.port = port;
    this.username = username;
    this.password = password;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }
}
