/*
 * Activates the bundle by queuing the one-time embedded JDK 17 setup through StudioJREManager. On
 * stop, it cancels every job in its family and waits for them to finish before the bundle shuts
 * down.
 */
package org.mule.tooling.jdk.core;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.BundleContext;

public class JDK8CorePlugin extends Plugin {

    public static final String ID_PLUGIN = "org.mule.tooling.jdk.core";
    /**
     * Family name that jobs report through belongsTo, so cancel and join here can find them.
     */
    public static final String JOBS_FAMILY_ID = ID_PLUGIN + ".jobs";

    /**
     * Read once when the class loads; StudioJREManager uses it in its run-once preference key.
     */
    public static final String VERSION = Platform.getBundle(ID_PLUGIN).getVersion().toString();

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        new StudioJREManager(getLog()).addAndSetAsDefaultJDKv17Plugin();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        cancelJobs();
        super.stop(context);
    }

    private void cancelJobs() {
        SafeRunner.run(() -> {
            IJobManager jobManager = Job.getJobManager();
            jobManager.cancel(JOBS_FAMILY_ID);
            // join blocks until the cancelled jobs end; SafeRunner logs any failure instead of
            // throwing it, so stop still reaches super.stop.
            jobManager.join(JOBS_FAMILY_ID, new NullProgressMonitor());
        });
    }

}
