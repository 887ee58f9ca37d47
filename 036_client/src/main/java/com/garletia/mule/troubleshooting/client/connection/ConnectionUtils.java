/*
 * Detects a Java 8 runtime and finds the management-agent.jar that the PID attach path loads into
 * its target.
 */
package com.garletia.mule.troubleshooting.client.connection;

import java.io.File;
import java.io.IOException;

public class ConnectionUtils {

  public static final String JAVA_VERSION = System.getProperty("java.version");
  /**
   * True for version strings such as "1.8.0_292", false for "11.0.2" or "17".
   */
  public static final boolean IS_JAVA_8 = JAVA_VERSION.startsWith("1.8");

  static String getManagementAgentPath() throws IOException {
    String home = System.getProperty("java.home");
    File managementAgentFile =
        new File(home + File.separator + "jre" + File.separator + "lib" + File.separator + "management-agent.jar");
    // The first path fits a java.home that holds a jre folder; the fallback fits a java.home that
    // already is the jre.
    if (!managementAgentFile.exists()) {
      managementAgentFile =
          new File(home + File.separator + "lib" + File.separator + "management-agent.jar");
      if (!managementAgentFile.exists()) {
        throw new IOException("management-agent.jar missing");
      }
    }

    return managementAgentFile.getCanonicalPath();
  }
}
