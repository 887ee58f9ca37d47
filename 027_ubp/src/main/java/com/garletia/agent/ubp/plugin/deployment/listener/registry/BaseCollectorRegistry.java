/*
 * Answers collector configuration lookups. Two core-count switches come from JVM system
 * properties, the application name key returns the name given at construction, and every other key
 * falls through to the global configuration map.
 */
package com.garletia.agent.ubp.plugin.deployment.listener.registry;

import static com.garletia.agent.ubp.plugin.utils.UbpPluginConstants.APPLICATION_NAME;

import java.util.Map;

import org.mule.ubp.meter.api.collector.CollectorRegistry;
import org.mule.ubp.meter.api.sampler.PricingSamplerTaskManager;

public class BaseCollectorRegistry implements CollectorRegistry {
  public static final String DISABLE_TROUBLESHOOTING_SYSPROP = "mule.disable.core.count.troubleshooting";
  public static final String DISABLE_ALL_FINGER_PRINTING_SYSPROP = "mule.disable.core.count.disable.all.fingerprinting";

  /**
   * Read once when each instance is created; Boolean.getBoolean is true only for the value "true",
   * ignoring case, so an unset property leaves the feature enabled.
   */
  public final boolean DISABLE_TROUBLESHOOTING = Boolean.getBoolean(DISABLE_TROUBLESHOOTING_SYSPROP);
  public final boolean DISABLE_ALL_FINGER_PRINTING = Boolean.getBoolean(DISABLE_ALL_FINGER_PRINTING_SYSPROP);

  private final Map<String, Object> globalConfiguration;
  private final PricingSamplerTaskManager pricingSamplerTaskManager;
  /**
   * Stays null with the two-argument constructor, so lookups of the application name key then
   * return null.
   */
  private String applicationName;

  public BaseCollectorRegistry(Map<String, Object> globalConfiguration, PricingSamplerTaskManager pricingSamplerTaskManager) {
    this.globalConfiguration = globalConfiguration;
    this.pricingSamplerTaskManager = pricingSamplerTaskManager;
  }

  public BaseCollectorRegistry(String applicationName,
                               Map<String, Object> globalConfiguration,
                               PricingSamplerTaskManager pricingSamplerTaskManager) {
    this.applicationName = applicationName;
    this.globalConfiguration = globalConfiguration;
    this.pricingSamplerTaskManager = pricingSamplerTaskManager;
  }

  @Override
  public Object get(String key) {
    if (key.equals("core_count_troubleshooting")) {
      // Disabling all fingerprinting also turns troubleshooting off: with only that property set
      // to true, this key and the fingerprinting key both return false.
      return !DISABLE_TROUBLESHOOTING && !DISABLE_ALL_FINGER_PRINTING;
    } else if (key.equals("core_count_fingerprinting")) {
      return !DISABLE_ALL_FINGER_PRINTING;
    } else if (key.equals(APPLICATION_NAME)) {
      return applicationName;
    }
    // Keys missing from the global map yield null.
    return this.globalConfiguration.get(key);
  }

  public PricingSamplerTaskManager getPricingSamplerManager() {
    return pricingSamplerTaskManager;
  }

  public String getApplicationName() {
    return applicationName;
  }
}
