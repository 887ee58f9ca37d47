/*
 * Holds the keystore and truststore settings the REST transport reads when it builds its
 * certificate. The values are set once in the constructor and the class has no setters. The two
 * file-name getters return default names when none was given, while the passwords and the alias
 * are returned as given, possibly null.
 */
package com.garletia.agent.rest.transport;

public class RestSecurityConfiguration {

  /**
   * These defaults are bare file names, which the transport resolves against the agent
   * configuration folder.
   */
  private static final String DEFAULT_KEYSTORE_FILE = "mule-agent.jks";
  private static final String DEFAULT_TRUSTSTORE_FILE = "anypoint-truststore.jks";
  private String keyStorePassword;
  private String keyStoreAliasPassword;
  private String keyStoreAlias;
  private String keyStoreFile;
  private String trustStoreFile;
  private String trustStorePassword;

  /**
   * Rest security configuration params
   *
   * @param keyStorePassword
   * @param keyStoreAliasPassword
   * @param keyStoreAlias
   */
  public RestSecurityConfiguration(String keyStorePassword, String keyStoreAliasPassword,
                                   String keyStoreAlias, String keyStoreFile,
                                   String trustStoreFile, String trustStorePassword) {
    this.keyStorePassword = keyStorePassword;
    this.keyStoreAliasPassword = keyStoreAliasPassword;
    this.keyStoreAlias = keyStoreAlias;
    this.keyStoreFile = keyStoreFile;
    this.trustStoreFile = trustStoreFile;
    this.trustStorePassword = trustStorePassword;
  }

  public String getKeyStorePassword() {
    return keyStorePassword;
  }

  public String getKeyStoreAliasPassword() {
    return keyStoreAliasPassword;
  }

  public String getKeyStoreAlias() {
    return keyStoreAlias;
  }

  public String getKeyStoreFile() {
    // Only null triggers the default; an empty string is returned as it is.
    if (keyStoreFile == null) {
      return DEFAULT_KEYSTORE_FILE;
    }
    return keyStoreFile;
  }

  public String getTrustStoreFile() {
    if (trustStoreFile == null) {
      return DEFAULT_TRUSTSTORE_FILE;
    }
    return trustStoreFile;
  }

  public String getTrustStorePassword() {
    return trustStorePassword;
  }
}
