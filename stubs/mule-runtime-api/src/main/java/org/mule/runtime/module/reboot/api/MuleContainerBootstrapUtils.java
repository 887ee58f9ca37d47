// Stand-in for outside code: the runtime's boot API (only the members the parts call).
package org.mule.runtime.module.reboot.api;

import java.io.File;

/**
 * Where the runtime's folders are: under the folder named by the mule.home system property.
 */
public final class MuleContainerBootstrapUtils {

  public static final String MULE_HOME_PROPERTY = "mule.home";

  private MuleContainerBootstrapUtils() {}

  public static File getMuleHome() {
    String home = System.getProperty(MULE_HOME_PROPERTY);
    return home == null ? null : new File(home);
  }

  public static File getMuleAppsDir() {
    return new File(getMuleHome(), "apps");
  }

  public static File getMuleDomainsDir() {
    return new File(getMuleHome(), "domains");
  }

  public static File getMuleConfDir() {
    return new File(getMuleHome(), "conf");
  }
}
