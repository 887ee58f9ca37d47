/*
 * Runs the embedded JDK setup once per plugin version, as a background system job that waits until
 * the workspace location is set. The job adds the JDK 17 definition and makes it the default JRE,
 * compiler compliance target and JavaSE-17 default. It then drops the JDK 8 entry and records a
 * flag in instance preferences so later starts skip the work.
 */
package org.mule.tooling.jdk.core;

import java.util.Optional;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jdt.launching.IVMInstall;
import org.osgi.service.prefs.BackingStoreException;

public class StudioJREManager {
    /**
     * The key includes the bundle version, so each new plugin version runs the setup again even if
     * an earlier version already did.
     */
    private static final String ALREADY_RUN_PREF_KEY = JDK8CorePlugin.ID_PLUGIN + "." + JDK8CorePlugin.VERSION + ".ALREADY_RUN";

    private ILog logger;

    public StudioJREManager(ILog logger) {
        this.logger = logger;
    }

    public void addAndSetAsDefaultJDKv17Plugin() {
        runWhenInstanceLocationIsSet("Add JDK 17 as default", monitor -> {
            // Checked inside the job, after the instance location is set, because instance-scope
            // preferences belong to the workspace.
            if (wasAlreadyRun())
                return;

            InstalledJREUpdater installedJREUpdater = new InstalledJREUpdater(logger);
            ExecutionEnvironmentUpdater executionEnvironmentUpdater = new ExecutionEnvironmentUpdater();
            CompilerComplianceUpdater compilerComplianceUpdater = new CompilerComplianceUpdater();
            Optional<IVMInstall> createdVM = installedJREUpdater.addStudioEmbeddedJDK(17);
            // These three updates run only when the JDK 17 definition was created, in this order:
            // JRE list and default, then compliance, then execution environment.
            createdVM.ifPresent(installedJREUpdater::updateDefaultJRE);
            createdVM.ifPresent(compilerComplianceUpdater::updateCompliance);
            createdVM.ifPresent(executionEnvironmentUpdater::updateJDK17DefaultEE);

            // Clean the old JDK. No need to update the EE nor compliance
            installedJREUpdater.removeStudioEmbeddedJDK(8);

            // The flag is set even when adding JDK 17 failed, so the setup is not retried for this
            // version.
            markAsAlreadyRun();
        });
    }

    private void markAsAlreadyRun() {
        try {
            IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(JDK8CorePlugin.ID_PLUGIN);
            if (prefs != null) {
                prefs.putBoolean(ALREADY_RUN_PREF_KEY, true);
            }
            prefs.flush();
        } catch (BackingStoreException e) {
            logger.error("Failed to save 'already run' preference", e);
        }
    }

    private boolean wasAlreadyRun() {
        IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(JDK8CorePlugin.ID_PLUGIN);
        if (prefs == null) {
            return false;
        }
        return prefs.getBoolean(ALREADY_RUN_PREF_KEY, false);
    }

    private void runWhenInstanceLocationIsSet(String jobName, ICoreRunnable runnable) {
        Job job = new Job(jobName) {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                if (monitor.isCanceled()) {
                    return Status.CANCEL_STATUS;
                }
                // Polls by rescheduling itself every 500 ms and reporting OK until a workspace has
                // been chosen.
                if (!Platform.getInstanceLocation().isSet()) {
                    schedule(500);
                    return Status.OK_STATUS;
                }
                try {
                    runnable.run(monitor);
                } catch (CoreException e) {
                    // Rebuilds the failure status with the exception attached as its cause.
                    IStatus st = e.getStatus();
                    return new Status(st.getSeverity(), st.getPlugin(), st.getCode(), st.getMessage(), e);
                }
                return Status.OK_STATUS;
            }

            @Override
            public boolean belongsTo(Object family) {
                return JDK8CorePlugin.JOBS_FAMILY_ID.equals(family);
            }
        };
        job.setUser(false);
        // A system job does not show in the progress UI.
        job.setSystem(true);

        job.schedule();
    }
}
