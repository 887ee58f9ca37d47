// Stand-in for outside code: org.mule.runtime.core.api.config.MuleManifest, with the members its callers use.
package org.mule.runtime.core.api.config;

public final class MuleManifest {

  private MuleManifest() {
  }

  /** The version the running runtime reports, read from the "mule.version" system property. */
  public static String getProductVersion() {
    return System.getProperty("mule.version", "4.0.0");
  }
}
