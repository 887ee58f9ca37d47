/*
 * Creates a new Mule project from the new-project wizard's pages inside one workspace operation,
 * and reports the result through a callback. run hands the work to the workspace with the root as
 * scheduling rule; runInWorkspace then finishes the Java project page, adds working sets, writes
 * the pom, sets the nature for the project kind, and asks the Mule page to build the project
 * model. After that it configures the classpath, writes log4j files for applications, fires
 * creation and open events, opens a configuration editor on the UI thread, and schedules follow-up
 * jobs. Failures are logged, shown in an error dialog where handled, and passed to the callback.
 */
package org.mule.tooling.ui.wizards.newproject;

import com.google.common.util.concurrent.FutureCallback;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.ui.wizards.NewJavaProjectWizardPageOne;
import org.eclipse.jdt.ui.wizards.NewJavaProjectWizardPageTwo;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.deployer.MuleApplicationDeployment;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IAPIDefinitionPartEventListener;
import org.mule.tooling.core.event.IMuleProjectCreatedEventListener;
import org.mule.tooling.core.event.IMuleProjectEventListener;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.m2.MavenModelHelper;
import org.mule.tooling.core.m2.MavenResourceUtils;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.packageManager.PostImportActionsJob;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.server.Log4jConfigurationExtension;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class CreateNewMuleProjectRunnable implements IRunnableWithProgress {

    /**
     * Project name read from the Mule page at construction; it is used for the artifact id, the
     * registry call and error messages.
     */
    private final String applicationName;
    /**
     * Working sets chosen on the first Java page; the new Java project is added to each of them
     * when the array is not empty.
     */
    private final IWorkingSet[] workingSets;
    private final NewJavaProjectWizardPageTwo secondJavaProjectWizardPage;
    private final IMuleNewProjectPage newMuleProjectPage;

    /**
     * Told of the outcome: onSuccess with the created project once all steps are queued, or
     * onFailure with the cause when a step fails.
     */
    private FutureCallback<IMuleProject> callback;

    /**
     * Reads the project name and working sets right away, so edits made on the pages after
     * construction are not seen by the run.
     */
    public CreateNewMuleProjectRunnable(IMuleNewProjectPage newMuleProjectPage, NewJavaProjectWizardPageOne firstJavaProjectWizardPage,
                                        NewJavaProjectWizardPageTwo secondJavaProjectWizardPage,
                                        FutureCallback<IMuleProject> callback) {
        this.newMuleProjectPage = newMuleProjectPage;
        this.secondJavaProjectWizardPage = secondJavaProjectWizardPage;
        this.applicationName = newMuleProjectPage.getProjectName();
        this.workingSets = firstJavaProjectWizardPage.getWorkingSets();
        this.callback = callback;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException {
        try {
            // Runs the whole setup as one workspace operation locked on the root; AVOID_UPDATE
            // lets the workspace hold back resource-change notifications so it can batch them.
            ResourcesPlugin.getWorkspace().run(getAction(), ResourcesPlugin.getWorkspace().getRoot(),
                                               IWorkspace.AVOID_UPDATE,
                                               monitor);
        } catch (CoreException e) {
            // CoreExceptions from the workspace run are wrapped here, as IRunnableWithProgress
            // requires. This includes the one runInWorkspace raises for unexpected errors.
            throw new InvocationTargetException(e);
        }
    }

    /**
     * Adapts runInWorkspace to IWorkspaceRunnable; the returned status is discarded, so a
     * CANCEL_STATUS result ends the operation without an exception.
     */
    private IWorkspaceRunnable getAction() {

        return new IWorkspaceRunnable() {

            @Override
            public void run(IProgressMonitor monitor) throws CoreException {
                runInWorkspace(monitor);
            }
        };
    }

    public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
        // The 100 ticks are split as 10 up front, 40 for creating the Java project, 30 for
        // building the Mule project model and 20 for the extensible page's finish step.
        SubMonitor subMonitor = SubMonitor.convert(monitor, "Setting up Mule project", 100);
        subMonitor.worked(10);
        try {
            MuleProjectKind<?> projectKind = newMuleProjectPage.getProjectKind();
            IMuleProject muleProject =
                    MuleRuntime.runLockingProjectsRegistry(new Callable<IMuleProject>() {

                        @Override
                        public IMuleProject call() throws Exception {
                            secondJavaProjectWizardPage.performFinish(subMonitor.split(40));
                            IJavaProject javaProject = secondJavaProjectWizardPage.getJavaProject();
                            configureWorkingSets(javaProject, workingSets);
                            IServerDefinition selectedRuntime =
                                    MuleCorePlugin.getServerManager().getServerDefinition(newMuleProjectPage.getSelectedRuntimeId());
                            // The pom uses the runtime id selected on the Mule page, resolved to a
                            // server definition through the server manager.
                            createPomFile(javaProject, projectKind, selectedRuntime);

                            // Applications get the Mule nature, and domains get the Mule and
                            // domain natures plus an analytics event; other kinds get neither
                            // here.
                            if (MuleProjectKind.APPLICATION.equals(projectKind)) {
                                MuleRuntime.addMuleNature(javaProject.getProject());
                            } else if (MuleProjectKind.DOMAIN.equals(projectKind)) {
                                MuleRuntime.initializeMuleAndDomainNature(javaProject.getProject());
                                AnalyticsRecordsFactory.single(Events.CREATE_DOMAIN_PROJECT).track();
                            }
                            return newMuleProjectPage.createMuleProject(secondJavaProjectWizardPage.getJavaProject(), subMonitor.split(30));
                        }
                    }, applicationName);
            // Classpath setup and every later step run outside the registry callable, on the
            // project it returned.
            MuleRuntime.configureMuleProjectClasspath(muleProject, newMuleProjectPage.getSelectedServer());
            if (projectKind.equals(MuleProjectKind.APPLICATION)) {
                // Log4j files are written for applications alone, after adapting the project to
                // the application view.
                createLog4jConfigFiles((IMuleApplicationProject) MuleProjectKind.APPLICATION.adapt(muleProject));
            }

            // Order matters to listeners: creation is announced before the extensible page
            // finishes and before the open event fires.
            notifyProjectCreated(muleProject);
            performFinishOnExtensiblePage(subMonitor.split(20), muleProject);
            createAndShowConfiguration(muleProject);
            notifyProjectOpen(muleProject);

            // callback.onSuccess runs after the post-import job and the editor task are scheduled,
            // not after they complete.
            PostImportActionsJob.schedule(muleProject);
            callback.onSuccess(muleProject);

            return Status.OK_STATUS;

        } catch (CoreException e) {
            // Known core failures show the error dialog and reach the callback, then return
            // CANCEL_STATUS rather than throwing.
            handle(e);
            callback.onFailure(e);
            return Status.CANCEL_STATUS;
        } catch (InterruptedException e) {
            handle(e, MuleCorePlugin.createStatus(IStatus.ERROR, "Project creation interrupted", e));
            callback.onFailure(e);
            return Status.CANCEL_STATUS;
        } catch (Throwable e) {
            // Any other error goes to the callback and is rethrown without a dialog; run then
            // turns it into an InvocationTargetException.
            callback.onFailure(e);
            throw new CoreException(new Status(IStatus.ERROR, "org.mule.tooling.ui", "Unexpected error creating a new mule project", e));
        } finally {
            subMonitor.done();
        }
    }

    protected String getArtifactIdFromProjectName(String applicationName) {
        // Example: "My Project" becomes "my-project"; spaces are the only characters replaced, and
        // the rest pass through lower-cased.
        return applicationName.replace(' ', '-').toLowerCase();
    }

    protected void createPomFile(IJavaProject javaProject, MuleProjectKind<?> muleProjectKind,
                                 IServerDefinition selectedRuntime) throws CoreException {
        // The group id and version are fixed defaults; the artifact id is the one part derived
        // from the project name.
        String defaultGroupId = "com.mycompany";
        String defaultVersion = "1.0.0-SNAPSHOT";
        MavenDependency mavenModel = MavenModelHelper.mavenDependency(defaultGroupId, getArtifactIdFromProjectName(applicationName), defaultVersion);
        MavenResourceUtils.createPomFile(muleProjectKind, javaProject, selectedRuntime, mavenModel);
    }

    private void createLog4jConfigFiles(IMuleApplicationProject muleProject) throws CoreException {
        Optional<Log4jConfigurationExtension> log4jConfiguration =
                Log4jConfigurationExtension.getLog4jConfiguration(muleProject.getServerDefinition());
        // Nothing is written when the project's server definition offers no log4j configuration.
        if (log4jConfiguration.isPresent()) {
            doCreateLog4jConfigFiles(muleProject, log4jConfiguration.get());
        }
    }

    private void doCreateLog4jConfigFiles(IMuleApplicationProject muleProject, Log4jConfigurationExtension log4jConfiguration)
            throws CoreException {
        IProject project = muleProject.getProject();
        // Writes the main file to the Mule resources folder and the test file to the test
        // resources folder, each with the project name substituted.
        MuleResourceUtils.createFile(project, muleProject.getMuleResourcesFolder(),
                                     getReplacedContents(log4jConfiguration.getMainFile(), muleProject),
                                     log4jConfiguration.getMainFileName());
        MuleResourceUtils.createFile(project, muleProject.getMuleTestResourcesFolder(),
                                     getReplacedContents(log4jConfiguration.getTestFile(), muleProject),
                                     log4jConfiguration.getTestFileName());
    }

    private String getReplacedContents(URL url, IMuleProject muleProject) {
        // Starts empty so a read failure still yields a string; the file is then created with no
        // content.
        String replacedContents = "";
        try (InputStream stream = url.openStream()) {
            String contents = IOUtils.toString(stream, Charset.defaultCharset());
            // Every occurrence of APPLICATIONNAME is replaced, so for a project named orders each
            // placeholder in the template becomes orders.
            replacedContents = contents.replace("APPLICATIONNAME", muleProject.getName());
        } catch (IOException e) {
            MuleCorePlugin.logError("There was a problem generating default log4j files", e);
        }
        return replacedContents;
    }

    private void handle(CoreException e) {
        handle(e, e.getStatus());
    }

    private void handle(Exception e, IStatus status) {
        // Logs on the calling thread, then queues the dialog on the UI thread so this can be
        // called from the workspace operation's thread.
        MuleCorePlugin.logError("Error creating project: " + applicationName, e);
        // Uses the calling thread's display when it has one, otherwise the default display.
        Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
        display.asyncExec(() -> {
            IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            // With no active workbench window the dialog opens without a parent shell.
            Shell shell = activeWorkbenchWindow == null ? null : activeWorkbenchWindow.getShell();
            ErrorDialog.openError(shell, "Error", "Unable to create project: " + applicationName, status);
        });
    }

    private void notifyProjectCreated(final IMuleProject muleProject) {
        AnalyticsRecordsFactory.single(Events.MULE_PROJECT_CREATED, muleProject).track();
        // Listeners of ON_MULE_PROJECT_CREATED_EVENT receive onProjectCreated with the new
        // project.
        MuleCorePlugin.getEventBus().fireEvent(new IEvent<IMuleProjectCreatedEventListener>() {

            @Override
            public EventType<IMuleProjectCreatedEventListener> getAssociatedType() {
                return CoreEventTypes.ON_MULE_PROJECT_CREATED_EVENT;
            }

            @Override
            public void dispatch(IMuleProjectCreatedEventListener handler) {
                handler.onProjectCreated(muleProject);
            }
        });
    }

    private void notifyProjectOpen(final IMuleProject muleProject) {
        EventBus eventBus = MuleCorePlugin.getEventBus();
        // Announces the project as opened to ON_MULE_PROJECT_EVENT listeners, passing the
        // underlying IProject.
        eventBus.fireEvent(new IEvent<IMuleProjectEventListener>() {

            @Override
            public EventType<IMuleProjectEventListener> getAssociatedType() {
                return CoreEventTypes.ON_MULE_PROJECT_EVENT;
            }

            @Override
            public void dispatch(IMuleProjectEventListener handler) {
                handler.onMuleProjectOpened(muleProject.getProject());
            }
        });
    }

    private void createAndShowConfiguration(final IMuleProject muleProject) {
        Runnable configurationTask = () -> {
            // A CoreException or IOException from opening the editor is logged, and the descriptor
            // update is then not scheduled.
            try {
                doCreateAndShowConfiguration(muleProject);
                scheduleUpdateDeployPropertiesJob(muleProject);
            } catch (CoreException | IOException e) {
                MuleCorePlugin.logError("There was a problem trying to open the editor for the new project", e);
            }
        };
        // Without API dependencies the task is queued on the UI thread at once. With them it waits
        // for the scaffold-resolved event, and the equality check ignores events for other
        // projects.
        if (newMuleProjectPage.getApiDependencies().isEmpty()) {
            Display.getDefault().asyncExec(configurationTask);
        } else {
            IAPIDefinitionPartEventListener listener = new IAPIDefinitionPartEventListener() {

                @Override
                public void onAPIDefinitionPartFinished(IMuleProject project) {
                    if (project.equals(muleProject)) {
                        Display.getDefault().asyncExec(configurationTask);
                    }
                }
            };
            MuleCorePlugin.getEventBus().registerListener(CoreEventTypes.ON_API_DEFINITION_PART_SCAFFOLD_RESOLVED, listener);
        }
    }

    /**
     * Schedules a job that updates the deployment descriptor "mule-artifact.json" of the new project
     */
    protected void scheduleUpdateDeployPropertiesJob(IMuleProject muleProject) {
        Job updateDeployPropsJob = new Job("Update mule-artifact.json file") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                boolean success = MuleApplicationDeployment.updateDeploymentDescriptor(muleProject);
                return success ? Status.OK_STATUS : Status.CANCEL_STATUS;
            }
        };
        // Locks the workspace root so the update does not overlap other jobs holding a conflicting
        // rule; the job result is OK or CANCEL according to the boolean the update returns.
        updateDeployPropsJob.setRule(ResourcesPlugin.getWorkspace().getRoot());
        updateDeployPropsJob.schedule();
    }

    protected void doCreateAndShowConfiguration(final IMuleProject muleProject) throws CoreException, IOException {
        // A closed or deleted project gets no editor.
        if (!muleProject.getProject().isAccessible()) {
            return;
        }
        final List<IResource> configs = getConfigFiles(muleProject.getMuleAppsFolder());
        IFile configuration;
        // With no XML files in the Mule apps folder an empty configuration is created. Otherwise
        // the first match is opened, and File.listFiles gives no ordering guarantee.
        if (configs.isEmpty()) {
            configuration = CoreUtils.createEmptyXmlConfiguration(muleProject);
        } else {
            Optional<IFile> map = configs.stream().findFirst().map(r -> (IFile) r.getAdapter(IFile.class));
            configuration = map.get();
        }

        UiUtils.openEditorForFile(configuration);
    }

    protected List<IResource> getConfigFiles(IFolder muleAppsFolder) {
        // Lists the folder on disk through its local location, so files not yet refreshed into the
        // workspace are still found.
        File muleAppsFolderfile = muleAppsFolder.getLocation().toFile();

        final File[] configFiles = muleAppsFolderfile.listFiles(new MuleConfigurationFileFilter());

        // listFiles returns null when the path is not a readable directory; both that and an empty
        // listing yield an empty list.
        if (configFiles == null || configFiles.length == 0) {
            return Collections.emptyList();
        }
        List<IResource> configResources = new ArrayList<IResource>(configFiles.length);
        for (final File file : configFiles) {
            // Files with no matching workspace resource are dropped.
            IFile resourceFromFile = CoreUtils.getResourceFromFile(file);
            if (resourceFromFile != null) {
                configResources.add(resourceFromFile);
            }
        }

        return configResources;
    }

    private void performFinishOnExtensiblePage(IProgressMonitor monitor, IMuleProject muleProject) {
        if (newMuleProjectPage != null) {
            newMuleProjectPage.performFinish(monitor, muleProject);
        }
    }

    private void configureWorkingSets(IJavaProject javaProject, IWorkingSet[] workingSets) {
        // An empty selection skips the working set manager.
        if (workingSets.length > 0) {
            PlatformUI.getWorkbench().getWorkingSetManager().addToWorkingSets(javaProject, workingSets);
        }
    }

    private final class MuleConfigurationFileFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String name) {
            // The match is case-sensitive: config.xml passes, CONFIG.XML does not.
            return name.endsWith(".xml");
        }
    }
}
