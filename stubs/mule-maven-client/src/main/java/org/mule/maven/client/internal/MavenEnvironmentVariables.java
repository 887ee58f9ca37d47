// Stand-in for outside code: org.mule.maven.client.internal.MavenEnvironmentVariables, with the members its callers use.
package org.mule.maven.client.internal;

/** Reads the Maven locations the environment gives: a system property first, then an environment variable. */
public class MavenEnvironmentVariables {

  static final String SETTINGS_SECURITY_PROPERTY = "settings.security";
  static final String SETTINGS_SECURITY_VARIABLE = "MAVEN_SETTINGS_SECURITY";

  public String getSettingsSecurityFileLocation() {
    String location = System.getProperty(SETTINGS_SECURITY_PROPERTY);
    return location != null ? location : System.getenv(SETTINGS_SECURITY_VARIABLE);
  }
}
