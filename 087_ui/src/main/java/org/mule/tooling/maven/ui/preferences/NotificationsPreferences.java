/*
 * Static accessors over MavenUIPlugin's preference store for the notification keys.
 * NotificationsPreferencesInitializer registers their defaults, and NotificationsPreferencePage
 * edits them and reads them as the old values when OK is pressed. Every getter reads the store at
 * call time and nothing is cached. The class also stamps the time of the last update check and can
 * open the notifications page on its own.
 */
package org.mule.tooling.maven.ui.preferences;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.mule.tooling.utils.exception.IllegalCreationException;

public class NotificationsPreferences {

  /**
   * Used both as the page to select and as the only entry in the dialog's page filter.
   */
  public static final String ID = "org.mule.tooling.ui.notifications";

  public static final String ENABLE_MULE_MODULES_UPDATES_NOTIFICATIONS = "studio.mule.modules.updates.notifications.enabled";
  public static final String ENABLE_MULE_MODULES_UPDATES_CHECK_AT_STARTUP = "studio.mule.modules.updates.check.at.startup.enabled";
  public static final String ENABLE_MULE_MODULES_UPDATES_CHECK_AFTER_TIME_ELAPSED =
      "studio.mule.modules.updates.check.after.time.elapsed.enabled";
  public static final String DELAY_BETWEEN_CHECKS = "studio.mule.modules.updates.notifications.delay.between.checks";
  public static final String LAST_CHECK_FOR_UPDATES = "studio.mule.modules.updates.notifications.last.check";
  public static final String UPDATES_DIALOG_SORT_BY = "studio.mule.modules.updates.dialog.sort.by";

  /**
   * The values stored by the sort-order radio group.
   */
  public static final String ORDER_BY_PROJECT = "byProject";
  public static final String ORDER_BY_MODULE = "byModule";

  private NotificationsPreferences() {
    // Throwing blocks instantiation even through reflection, so the class is only used through its
    // static members.
    throw new IllegalCreationException();
  }

  public static boolean areNotificationsEnabled() {
    return MavenUIPlugin.getDefault().getPreferenceStore().getBoolean(ENABLE_MULE_MODULES_UPDATES_NOTIFICATIONS);
  }

  public static boolean isCheckAtStartupEnabled() {
    return MavenUIPlugin.getDefault().getPreferenceStore().getBoolean(ENABLE_MULE_MODULES_UPDATES_CHECK_AT_STARTUP);
  }

  public static boolean isCheckAfterTimeElapsedEnabled() {
    return MavenUIPlugin.getDefault().getPreferenceStore().getBoolean(ENABLE_MULE_MODULES_UPDATES_CHECK_AFTER_TIME_ELAPSED);
  }

  /**
   * If neither a value nor a default is set, IPreferenceStore.getInt returns 0. That falls outside
   * the page's 1 to 30 range.
   */
  public static int daysUntilNextCheckForUpdates() {
    return MavenUIPlugin.getDefault().getPreferenceStore().getInt(DELAY_BETWEEN_CHECKS);
  }

  public static String dateOfLastCheckForUpdates() {
    return MavenUIPlugin.getDefault().getPreferenceStore().getString(LAST_CHECK_FOR_UPDATES);
  }

  /**
   * Stores the local time in the form yyyy/MM/dd HH:mm:ss, which has the same shape as the dashed
   * placeholder default.
   */
  public static void updateDateOfLastCheckForUpdates() {
    MavenUIPlugin.getDefault().getPreferenceStore().setValue(LAST_CHECK_FOR_UPDATES,
                                                             LocalDateTime.now()
                                                                 .format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss")));
  }

  public static String getUpdatesDialogSortBy() {
    return MavenUIPlugin.getDefault().getPreferenceStore().getString(UPDATES_DIALOG_SORT_BY);
  }

  public static void openPreferencePage(Shell parentShell) {
    // The filter array limits the dialog's tree to this single page.
    PreferenceDialog dialog =
        PreferencesUtil.createPreferenceDialogOn(parentShell, ID, new String[] {ID}, null, 1);
    // With blocking on, open returns only after the user closes the dialog.
    dialog.setBlockOnOpen(true);
    dialog.open();
  }
}
