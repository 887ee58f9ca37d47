/*
 * Registers the defaults for the notification keys in MavenUIPlugin's store: all three switches
 * on, 3 days between checks, a dashed placeholder for the last-check date and ordering by project.
 * These are default-layer values only. Saved user values take precedence, and the page's Restore
 * Defaults reloads them except for the last-check date, which it keeps.
 */
package org.mule.tooling.maven.ui.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.tooling.maven.ui.MavenUIPlugin;

public class NotificationsPreferencesInitializer extends AbstractPreferenceInitializer {

  @Override
  public void initializeDefaultPreferences() {
    IPreferenceStore store = MavenUIPlugin.getDefault().getPreferenceStore();

    store.setDefault(NotificationsPreferences.ENABLE_MULE_MODULES_UPDATES_NOTIFICATIONS, true);
    store.setDefault(NotificationsPreferences.ENABLE_MULE_MODULES_UPDATES_CHECK_AT_STARTUP, true);
    store.setDefault(NotificationsPreferences.ENABLE_MULE_MODULES_UPDATES_CHECK_AFTER_TIME_ELAPSED, true);
    store.setDefault(NotificationsPreferences.DELAY_BETWEEN_CHECKS, 3);
    store.setDefault(NotificationsPreferences.LAST_CHECK_FOR_UPDATES, "----/--/-- --:--:--");
    store.setDefault(NotificationsPreferences.UPDATES_DIALOG_SORT_BY, NotificationsPreferences.ORDER_BY_PROJECT);
  }

}
