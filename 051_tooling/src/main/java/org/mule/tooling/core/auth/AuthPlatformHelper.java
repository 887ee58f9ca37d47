/*
 * Clears stored authentication entries from the "org.mule.tooling.ui.authentication"
 * instance-scope preference node and gives access to that node. instance() returns the one shared
 * helper.
 */
package org.mule.tooling.core.auth;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class AuthPlatformHelper {

  static final String CURRENT_USER = "current.user";
  static final String CURRENT_TOKEN = "current.token";
  static final String AUTHENTICATED_USERS = "authenticated.users";

  static final String EXPIRATION_TOKEN_TIME = "expiration.time";

  /**
   * This holder class is first initialized when instance() reads it, so the helper is created
   * lazily and only once.
   */
  private static class Singleton {

    private static final AuthPlatformHelper instance = new AuthPlatformHelper();

  }

  public static AuthPlatformHelper instance() {
    return Singleton.instance;
  }

  /**
   * Removes the user list, current user and token keys, then flushes so the removal is written to
   * disk. A flush failure is printed and not rethrown, so callers cannot tell that the entries may
   * survive a restart.
   */
  public void removeAllUsers() {
    IEclipsePreferences preferences = getPreferences();
    preferences.remove(AUTHENTICATED_USERS);

    preferences.remove(CURRENT_USER);
    preferences.remove(CURRENT_TOKEN);
    try {
      preferences.flush();
    } catch (BackingStoreException e) {
      e.printStackTrace();
    }
  }

  public static IEclipsePreferences getPreferences() {
    return InstanceScope.INSTANCE.getNode("org.mule.tooling.ui.authentication");
  }
}
