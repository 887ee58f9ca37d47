/*
 * Holds the key store path and alias, fixed at construction, along with mutable passwords and
 * trust store that AgentRestLayer reads when building its TLS context. The trust store uses
 * Guava's Optional, not java.util's, and starts absent, so it is null only if explicitly set so.
 * The passwords start null, and a null key password makes the REST layer use the key store
 * password.
 */
package com.garletia.agent.rest;

import com.google.common.base.Optional;

import java.io.File;

/**
 * The key store (and optional trust store) the agent's REST layer serves TLS with.
 */
public class RestCertificate {

  private final String keyStorePath;
  private final String alias;
  private Optional<File> trustStore = Optional.absent();
  private String keyPassword;
  private String keyStorePassword;
  private String trustStorePassword;

  public RestCertificate(String keyStorePath, String alias) {
    this.keyStorePath = keyStorePath;
    this.alias = alias;
  }

  public String getKeyStorePath() {
    return keyStorePath;
  }

  public String getAlias() {
    return alias;
  }

  public Optional<File> getTrustStore() {
    return trustStore;
  }

  public void setTrustStore(Optional<File> trustStore) {
    this.trustStore = trustStore;
  }

  public String getKeyPassword() {
    return keyPassword;
  }

  public void setKeyPassword(String keyPassword) {
    this.keyPassword = keyPassword;
  }

  public String getKeyStorePassword() {
    return keyStorePassword;
  }

  public void setKeyStorePassword(String keyStorePassword) {
    this.keyStorePassword = keyStorePassword;
  }

  public String getTrustStorePassword() {
    return trustStorePassword;
  }

  public void setTrustStorePassword(String trustStorePassword) {
    this.trustStorePassword = trustStorePassword;
  }
}
