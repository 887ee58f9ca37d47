/*
 * Background job that looks for available updates of the Mule modules in the workspace and shows a
 * popup listing them. After each run it schedules itself again while notifications and the
 * time-elapsed check are enabled, so one scheduled instance keeps checking periodically. A failed
 * check is retried an hour later. The preferences are read again on every run, so turning them off
 * ends the chain after the current run.
 */
package org.mule.tooling.maven.ui.command;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.maven.ui.MuleModuleNotificationPopup;
import org.mule.tooling.maven.ui.WorkspaceModuleDependencyController;
import org.mule.tooling.maven.ui.dependency.MuleModuleToUpdate;
import org.mule.tooling.maven.ui.exceptions.UnableToCheckForUpdatesException;
import org.mule.tooling.maven.ui.preferences.NotificationsPreferences;
import org.mule.tooling.maven.ui.utils.MavenUiUtils;

public class MuleDependenciesUpdatesChecker extends Job {

    public static final String JOB_NAME = "Periodic Mule Modules updates check";

    public MuleDependenciesUpdatesChecker() {
        super(JOB_NAME);
        // A system job, so it is not shown in the progress views.
        setSystem(true);
    }

    private boolean shouldCheckForUpdatesAfterTimeElapsed() {
        if (NotificationsPreferences.areNotificationsEnabled() && NotificationsPreferences.isCheckAfterTimeElapsedEnabled()) {
            return true;
        }
        return false;
    }

    private List<MuleModuleToUpdate> checkForUpdates() throws UnableToCheckForUpdatesException {
        try {
            return WorkspaceModuleDependencyController.getInstance().getAvailableMuleModulesUpdates(new NullProgressMonitor());
        } catch (CoreException e) {
            MuleCorePlugin.logError("Mule projects modules couldn't be collected", e);
            return Collections.emptyList();
        }
    }

    private void showNotification(List<MuleModuleToUpdate> modules) {
        final Display display = PlatformUI.getWorkbench().getDisplay();
        // The popup must be built on the UI thread. asyncExec returns without waiting, and the
        // disposed check skips the popup when the workbench is shutting down.
        display.asyncExec(() -> {
            if (!display.isDisposed()) {
                final MuleModuleNotificationPopup muleModuleNotificationPopup = new MuleModuleNotificationPopup(modules);
                muleModuleNotificationPopup.open();
            }
        });
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        try {
            List<MuleModuleToUpdate> updates = checkForUpdates();
            if (!updates.isEmpty()) {
                showNotification(updates);
            }
            if (shouldCheckForUpdatesAfterTimeElapsed()) {
                schedule(MavenUiUtils.computeDelay(NotificationsPreferences.daysUntilNextCheckForUpdates()));
            }
        } catch (UnableToCheckForUpdatesException e) {
            schedule(TimeUnit.HOURS.toMillis(1)); // Try again in 1 hour.
            MuleCorePlugin.logError("There was a problem checking for Mule modules updates from Exchange. Trying again in one hour.", e);
        }
        // OK is returned in every case, so failures appear only in the log.
        return Status.OK_STATUS;
    }

}
