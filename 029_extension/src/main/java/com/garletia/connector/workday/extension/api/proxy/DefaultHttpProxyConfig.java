/*
 * Holds the proxy settings the runtime fills from the extension's proxy element. Host and port are
 * required, while user name, password and non-proxy hosts may be left unset and are then null. The
 * getters hand each field to the HTTP client's proxy interface unchanged.
 */
package com.garletia.connector.workday.extension.api.proxy;

import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.Password;

/**
 * A plain HTTP proxy.
 */
@Alias("proxy")
public class DefaultHttpProxyConfig implements HttpProxyConfig {

  @Parameter
  private String host;

  @Parameter
  private int port = Integer.MAX_VALUE;

  @Parameter
  @Optional
  private String username;

  @Parameter
  @Optional
  @Password
  private String password;

  @Parameter
  @Optional
  private String nonProxyHosts;

  @Override
  public String getHost() {
    return host;
  }

  @Override
  public int getPort() {
    return port;
  }

  @Override
  public String getUsername() {
    return username;
  }

  @Override
  public String getPassword() {
    return password;
  }

  @Override
  public String getNonProxyHosts() {
    return nonProxyHosts;
  }
}
