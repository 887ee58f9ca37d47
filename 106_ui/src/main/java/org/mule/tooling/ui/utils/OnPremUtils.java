/*
 * Reads deployment flags from the authentication plug-in's preference store on every call, so the
 * results follow preference changes without caching.
 */
package org.mule.tooling.ui.utils;

import org.mule.tooling.core.auth.PlatformRegion;
import org.mule.tooling.ui.authentication.AuthenticationActivator;

public final class OnPremUtils {
  private OnPremUtils() {}

  public static boolean isPceEnabled() {
    return AuthenticationActivator.getDefault().getPreferenceStore().getBoolean("org.mule.tooling.onprem.enabled");
  }

  public static boolean isGovCloudEnabled() {
    return AuthenticationActivator.getDefault().getPreferenceStore().getString("org.mule.tooling.core.region")
        .equals(PlatformRegion.GOV.getName());
  }

  public static boolean isHyperforceEnabled() {
    return AuthenticationActivator.getDefault().getPreferenceStore().getBoolean("org.mule.tooling.hyperforce.enabled");
  }

  /**
   * True when isGovCloudEnabled or isPceEnabled holds; the Hyperforce flag is not consulted.
   */
  public static boolean isLimitedEnvironment() {
    return isGovCloudEnabled() || isPceEnabled();
  }
}
