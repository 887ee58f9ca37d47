/*
 * Builds a deployable archive for a Mule project. It first runs a full Java build, then chooses an
 * export delegate from the project kind (domain, custom policy or application) and runs it. On the
 * SWT UI thread (`Display.getCurrent()` non-null), the delegate runs inside a background `Job`
 * while the caller blocks on a semaphore until the job is done. The result file and any captured
 * exception come back through holders, and the exception is rethrown with its original checked
 * type. `IOException` and `CoreException` raised during export reach callers wrapped in
 * `InvocationTargetException`.
 */
package org.mule.tooling.core.packageManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.utils.ObjectHolder;

public class ExportPackageManager implements BasePackageManager
{

    /**
     * Passed to `build` so the forced build runs only the JDT Java builder, not every builder
     * configured on the project.
     */
    private static final String JAVA_BUILDER_ID = "org.eclipse.jdt.core.javabuilder";
    private final String outputFileName;
    protected final IMuleProject muleProject;
    private final boolean includeLinkedProjects;
    private boolean attachSources;
    private String outputPath;
    /**
     * Library selections keyed by project: an application delegate receives only its own entry,
     * while a domain delegate receives the whole map.
     */
    private Map<IMuleProject, MuleExportLibsList> exportedLibs;

    public ExportPackageManager(IMuleProject project) throws CoreException
    {
        // Defaults: no output path or file name, sources attached, linked projects excluded.
        this(project, null, null, true, false);
    }

    public ExportPackageManager(IMuleProject project, String outputPath, String outputFileName) throws CoreException
    {
        this(project, outputPath, outputFileName, true);
    }

    public ExportPackageManager(IMuleProject project, String outputPath, String outputFileName, boolean attachSources)
            throws CoreException
    {
        this(project, outputPath, outputFileName, attachSources, true);
    }

    public ExportPackageManager(IMuleProject project, String outputPath, String outputFileName, boolean attachSources,
            boolean includeLinkedProjects) throws CoreException
    {
        // The library map is computed eagerly here, honoring `includeLinkedProjects`, which is why
        // this constructor can throw `CoreException`.
        this(project, outputPath, outputFileName, attachSources, includeLinkedProjects, MuleExportLibsList.getFullMapLib(project, includeLinkedProjects));
    }

    /**
     * Uses the given library map as is; the domain delegate relies on this to export one
     * application with a map holding at most that application's entry.
     */
    public ExportPackageManager(IMuleProject project, String outputPath, String outputFileName, boolean attachSources,
            boolean includeLinkedProjects, Map<IMuleProject, MuleExportLibsList> exportedLibs)
    {
        this.muleProject = project;
        this.outputPath = outputPath;
        this.outputFileName = outputFileName;
        this.attachSources = attachSources;
        this.includeLinkedProjects = includeLinkedProjects;
        this.exportedLibs = exportedLibs;
    }

    public File export(IProgressMonitor progressMonitor) throws InvocationTargetException
    {
        // The caller's monitor is split into 100 units, of which `forceBuild` consumes 20.
        IProgressMonitor monitor = new SubProgressMonitor(progressMonitor, 100);
        IExportDelegate exportDelegate = null;
        try
        {

            // Building first means the delegates copy freshly compiled output.
            forceBuild(monitor);
            if (MuleProjectKind.DOMAIN.classifies(muleProject))
            {
                exportDelegate = new MuleDomainExportDelegate(outputPath, muleProject, outputFileName, includeLinkedProjects, exportedLibs);
            }
            else if (MuleProjectKind.CUSTOM_POLICY.classifies(muleProject))
            {
                exportDelegate = new MulePolicyExportDelegate(outputPath, muleProject, outputFileName, attachSources);
            }
            else if (MuleProjectKind.APPLICATION.classifies(muleProject))
            {

                IMuleApplicationProject muleApplicationProject = MuleProjectKind.APPLICATION.adapt(muleProject);
                // An application is exported alone when it uses the default domain, has no domain
                // project in the workspace (none, or an external one), or linked projects are excluded. Otherwise its domain is exported with only this
                // application inside.
                if (muleApplicationProject.hasDefaultDomain() || !(muleApplicationProject.getDomain() instanceof IMuleProject) || !includeLinkedProjects)
                {
                    // `Map.get` yields null when the map has no entry for this application, and
                    // that null is what the delegate receives.
                    exportDelegate = new MuleApplicationExportDelegate(outputPath, muleApplicationProject, outputFileName, attachSources, exportedLibs.get(muleApplicationProject));
                }
                else
                {
                    // The domain is exported with this single application inside, under this
                    // manager's output path and file name.
                    exportDelegate = new MuleDomainExportDelegate(outputPath, (IMuleProject) muleApplicationProject.getDomain(), outputFileName, Arrays.asList(muleApplicationProject), exportedLibs);
                }
            }

            return doExport(monitor, exportDelegate);
        }
        catch (IOException | CoreException e)
        {
            // Both checked failures leave as `InvocationTargetException`, the only checked
            // exception `export` declares.
            throw new InvocationTargetException(e);
        }

    }

    private File doExport(IProgressMonitor monitor, IExportDelegate exportDelegate)
            throws CoreException, IOException, InvocationTargetException
    {
        // Off the UI thread there is no display to keep responsive, so the delegate runs directly
        // on the calling thread.
        if (Display.getCurrent() == null)
        {
            return exportDelegate.export(monitor);
        }
        // `Job.run` cannot throw checked exceptions, so the file and the failure are carried out
        // through these holders.
        final ObjectHolder<File> exportedFile = new ObjectHolder<>();
        final ObjectHolder<Exception> exceptionHolder = new ObjectHolder<>();

        Job exportJob = new Job("Mule Export")
        {
            @Override
            protected IStatus run(IProgressMonitor monitor)
            {
                File exportZip = null;
                try
                {
                    exportZip = exportDelegate.export(monitor);
                }
                catch (InvocationTargetException | CoreException | IOException e)
                {
                    exceptionHolder.set(e);
                }
                exportedFile.set(exportZip);
                // OK is returned even after a failure; the failure travels through
                // `exceptionHolder` and is rethrown by `checkExceptions`.
                return Status.OK_STATUS;
            }
        };
        // Returns only after the job's `done` notification, so both holders are filled before they
        // are read.
        syncExec(exportJob);
        checkExceptions(exceptionHolder);
        return exportedFile.get();
    }

    /**
     * Does nothing when no exception was captured; a captured exception of one of the three
     * declared types is rethrown as is, and any other type is wrapped.
     */
    private void checkExceptions(ObjectHolder<Exception> exceptionHolder)
            throws InvocationTargetException, CoreException, IOException
    {
        if (exceptionHolder.notNullValue())
        {
            Exception exception = exceptionHolder.get();
            if (exception instanceof InvocationTargetException)
            {
                throw (InvocationTargetException) exception;
            }
            if (exception instanceof CoreException)
            {
                throw (CoreException) exception;
            }
            if (exception instanceof IOException)
            {
                throw (IOException) exception;
            }
            throw new InvocationTargetException(exception);
        }
    }

    private void syncExec(Job exportJob)
    {
        // Zero permits, so `acquire` blocks until the listener releases one.
        final Semaphore semaphore = new Semaphore(0);
        // The listener is added before scheduling, so even a job that finishes immediately still
        // releases the semaphore.
        exportJob.addJobChangeListener(
                new ReleaseWhenDoneListener(semaphore));

        exportJob.schedule();
        try
        {
            semaphore.acquire();
        }
        catch (InterruptedException e)
        {
            // On interruption the error is logged and the method returns without waiting further.
            MuleCorePlugin.logError("The export job for project " + muleProject.getName() + " received an unexpected interruption", e);
        }
    }

    private void forceBuild(IProgressMonitor monitor) throws CoreException
    {
        Map<String, String> args = new HashMap<>();
        // Full build with an empty argument map, charged 20 of the 100 monitor units.
        muleProject.getJavaProject().getProject().build(IncrementalProjectBuilder.FULL_BUILD, JAVA_BUILDER_ID, args, new SubProgressMonitor(monitor, 20));
    }

    /**
     * `done` is called for every job outcome, so the waiting thread is always released exactly
     * once per job.
     */
    private static final class ReleaseWhenDoneListener extends JobChangeAdapter
    {
        private final Semaphore semaphore;

        private ReleaseWhenDoneListener(Semaphore semaphore)
        {
            this.semaphore = semaphore;
        }

        @Override public void done(IJobChangeEvent event)
        {
            semaphore.release();
        }
    }


    /**
     * Implemented by each project-kind delegate: write the archive, report progress on the monitor
     * and return the resulting file.
     */
    public static interface IExportDelegate {

        File export(IProgressMonitor monitor) throws CoreException, IOException, InvocationTargetException;

    }
}
