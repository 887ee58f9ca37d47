/*
 * Provides two process-wide Eclipse job groups, one for tooling service requests and one for
 * disposing tooling resources. Each allows a single worker thread and overrides shouldCancel to
 * return false, so failed or canceled jobs never cancel the rest of the group.
 */
package org.mule.tooling.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.JobGroup;

public class ToolingJobsManager {

    /**
     * Holder idiom: the JVM initializes this class, and with it both groups, on the first call to
     * either getter, and does so thread-safely.
     */
    private static final class ToolingJobsManagerHolder {

        /**
         * Arguments are the group name, maximum concurrent threads (1) and seed job count (10).
         */
        private static final JobGroup JOB_GROUP_INSTANCE = new JobGroup("Execute tooling services request", 1, 10) {

            @Override
            protected boolean shouldCancel(IStatus lastCompletedJobResult, int numberOfFailedJobs, int numberOfCanceledJobs) {
                return false;
            }

        };

        private static final JobGroup DISPOSE_JOB_GROUP_INSTANCE = new JobGroup("Disposing tooling resources", 1, 10) {

            @Override
            protected boolean shouldCancel(IStatus lastCompletedJobResult, int numberOfFailedJobs, int numberOfCanceledJobs) {
                return false;
            }

        };


    }

    public static JobGroup getToolingJobGroup() {
        return ToolingJobsManagerHolder.JOB_GROUP_INSTANCE;
    }

    public static JobGroup getDisposeJobGroup() {
        return ToolingJobsManagerHolder.DISPOSE_JOB_GROUP_INSTANCE;
    }
}
