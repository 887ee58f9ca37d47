/*
 * Decides, once all projects are initialized, whether to start the background Mule module update
 * check and how long to wait first. Nothing is scheduled while notifications are disabled, or when
 * neither the at-startup check nor the after-time-elapsed check is enabled.
 */
package org.mule.tooling.maven.ui.command;

import org.eclipse.core.runtime.jobs.Job;
import org.mule.tooling.core.action.IPostAllProjectsInitializedAction;
import org.mule.tooling.maven.ui.preferences.NotificationsPreferences;
import org.mule.tooling.maven.ui.utils.MavenUiUtils;

public class MuleDependenciesStartupCheckerInitAction implements IPostAllProjectsInitializedAction {

    private boolean shouldCheckForUpdates() {
        if (NotificationsPreferences.areNotificationsEnabled()) {
            if (shouldCheckForUpdatesAtStartup() || shouldCheckForUpdatesAfterTimeElapsed()) {
                return true;
            }
        }
        return false;
    }

    private boolean shouldCheckForUpdatesAtStartup() {
        return NotificationsPreferences.isCheckAtStartupEnabled();
    }

    private boolean shouldCheckForUpdatesAfterTimeElapsed() {
        return NotificationsPreferences.isCheckAfterTimeElapsedEnabled();
    }

    @Override
    public void execute() {
        if (shouldCheckForUpdates()) {
            final Job muleDependenciesUpdatesChecker = new MuleDependenciesUpdatesChecker();
            // A startup check runs at once; otherwise the first run waits the delay that
            // computeDelay derives from the configured day count.
            muleDependenciesUpdatesChecker.schedule(shouldCheckForUpdatesAtStartup() ? 0 : MavenUiUtils.computeDelay(NotificationsPreferences.daysUntilNextCheckForUpdates()));
        }
    }

}
