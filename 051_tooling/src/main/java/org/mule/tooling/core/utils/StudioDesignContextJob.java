/*
 * Base for Eclipse background jobs whose work must run inside the Studio design context of one
 * Mule project and editing scope. run hands the subclass's doRun to
 * StudioDesignContextRunner.runWithContext, and any exception that escapes becomes an ERROR status
 * naming the job.
 */
package org.mule.tooling.core.utils;

import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.model.IMuleProject;

public abstract class StudioDesignContextJob extends Job {

    private final IMuleProject muleProject;
    private final EditingScope scope;

    public StudioDesignContextJob(String name, IMuleProject muleProject, IFile resource) {
        // The scope is looked up from the file through the ProjectStructureContributionManager
        // default instance when the job is built, not when it runs.
        this(name, muleProject, ProjectStructureContributionManager.getDefault().getScope(resource));
    }

    public StudioDesignContextJob(String name, IMuleProject muleProject, EditingScope scope) {
        super(name);
        this.muleProject = muleProject;
        this.scope = scope;
    }

    protected IStatus run(IProgressMonitor monitor) {
        try {
            return StudioDesignContextRunner.runWithContext(new Callable<IStatus>() {

                @Override
                public IStatus call() throws Exception {
                    return doRun(monitor);
                }
            }, muleProject, scope);
        } catch (Exception e) {
            return new Status(IStatus.ERROR, "org.mule.tooling.core", "There was an unexpected exception running job: " + getName(), e);
        }
    }

    protected abstract IStatus doRun(IProgressMonitor monitor);
}
