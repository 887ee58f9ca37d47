package com.garletia.agent.security;

/**
 * Trust-store settings that depend on whether the JVM runs in FIPS mode.
 */
public final class FipsUtils {

  private FipsUtils() {}

  public static boolean isFipsEnabled() {
    return Boolean.getBoolean("mule.security.model.fips140-2")
        || "fips140-2".equals(System.getProperty("mule.security.model"));
  }

  /**
   * The configured password; without one, the JVM's trust-store password. In FIPS mode a trust store
   * must come with its own password, so none is supplied.
   */
  public static String getTrustStorePassword(String configuredPassword) {
    if (configuredPassword != null || isFipsEnabled()) {
      return configuredPassword;
    }
    return System.getProperty("javax.net.ssl.trustStorePassword");
  }
}
