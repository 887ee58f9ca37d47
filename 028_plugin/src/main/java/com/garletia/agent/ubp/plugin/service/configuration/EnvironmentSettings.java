package com.garletia.agent.ubp.plugin.service.configuration;

import java.io.File;

/**
 * Facts about how this runtime is run.
 */
public final class EnvironmentSettings {

  private static final String CONFIGURATION_FOLDER_PROPERTY = "mule.agent.configuration.folder";
  private static final String REGISTRATION_KEYSTORE = "mule-agent.jks";

  private EnvironmentSettings() {}

  /**
   * Hybrid: the runtime is registered with the platform, which leaves the agent's key store in its
   * configuration folder.
   */
  public static boolean isHybrid() {
    String folder = System.getProperty(CONFIGURATION_FOLDER_PROPERTY);
    return folder != null && new File(folder, REGISTRATION_KEYSTORE).isFile();
  }
}
