package com.garletia.agent.configuration.common;

/**
 * The key store the agent identifies itself with to the platform's services.
 */
public class SecurityConfiguration {

  private String keyStoreFile;
  private String keyStorePassword;

  public String getKeyStoreFile() {
    return keyStoreFile;
  }

  public String getKeyStorePassword() {
    return keyStorePassword;
  }
}
