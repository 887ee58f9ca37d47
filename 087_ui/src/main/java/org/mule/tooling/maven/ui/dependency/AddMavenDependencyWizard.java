/*
 * Wizard that adds a Maven dependency to a Mule project, or replaces or removes a dependency it
 * was given up front. performFinish first removes any initial dependency, then resolves and adds
 * the page's pick inside the wizard container. It succeeds only when the status is OK and no new
 * build path problems appeared. Each add or remove goes through a runnable that downloads the
 * artifact first and changes the project only if it resolved, leaving its outcome in a status
 * holder. setInitialMavenDependency must be called before addPages for the page to receive the
 * dependency.
 */
package org.mule.tooling.maven.ui.dependency;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.IJavaModelMarker;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.statushandlers.StatusManager;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.m2.DependencyResolutionConfiguration;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.runner.ArtifactResolvingRunnerFactory;
import org.mule.tooling.core.module.runner.DependenciesCallback;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.mule.tooling.utils.ObjectHolder;

public class AddMavenDependencyWizard extends Wizard {

    private static final String SHELL_TITLE = "Maven dependency";
    private static final String DIALOG_TITLE = "Pick a Maven dependency";

    private AddMavenDependencyPage addDependencyPage;
    private IMuleProject muleProject;
    /**
     * When this is non-null, the wizard is in edit mode: finish removes it before adding the pick,
     * and performRemove removes it.
     */
    private MavenDependency initialDependency;
    /**
     * When true, each picked dependency is rebuilt with the shared flag set before it is added.
     */
    private boolean sharedDependency;


    private enum AddRemoveAction {
        ADD, REMOVE
    }

    public static AddMavenDependencyWizard forStandardDependency(IMuleProject muleProject) {
        return new AddMavenDependencyWizard(muleProject, false);
    }

    public static AddMavenDependencyWizard forSharedDependency(IMuleProject muleProject) {
        return new AddMavenDependencyWizard(muleProject, true);
    }

    public void setInitialMavenDependency(MavenDependency mavenDependency) {
        this.initialDependency = mavenDependency;
    }

    public AddMavenDependencyWizard(IMuleProject muleProject, boolean sharedDependency) {
        this.muleProject = muleProject;
        this.sharedDependency = sharedDependency;
        // Needed so that getContainer().run can show progress for the forked dependency work.
        setNeedsProgressMonitor(true);
    }


    /**
     * Asks for confirmation, then removes the initial dependency. It returns whether the user
     * confirmed, and the removal's status is not inspected here.
     */
    public boolean performRemove() {

        boolean confirm = MessageDialog.openConfirm(getShell(), DIALOG_TITLE,
                                                    "Are you sure you want to remove " + MavenUtils.getGAV(initialDependency) + " from the project?");
        if (confirm) {
            IProject project = muleProject.getProject();
            executeInContainer(project, new AddRemoveDependencyToProjectRunnable(new ObjectHolder<IStatus>(), initialDependency, muleProject, AddRemoveAction.REMOVE));
        }
        return confirm;
    }

    @Override
    public boolean performFinish() {

        final IProject project = muleProject.getProject();
        // Removing the old entry first lets an edit change its version; the outcome of this
        // removal is not checked.
        if (initialDependency != null) {
            executeInContainer(project, new AddRemoveDependencyToProjectRunnable(new ObjectHolder<IStatus>(), initialDependency, muleProject, AddRemoveAction.REMOVE));
        }

        final MavenDependency dependency = getDependency();
        final ObjectHolder<IStatus> resultHolder = new ObjectHolder<IStatus>();
        final boolean buildPathHealthy = executeInContainerCheckingBuildPath(dependency, project, resultHolder);

        // The holder is filled by the runnable's success or error callback.
        final boolean resultOk = ((IStatus) resultHolder.get()).isOK();
        // Both the resolution status and the marker check must pass, and returning false keeps the
        // wizard open.
        if (resultOk && buildPathHealthy) {
            return resultOk;
        } else {
            return handleFailure((IStatus) resultHolder.get(), dependency, project);
        }
    }

    /**
     * Rebuilds the page's pick with the shared flag taken from this wizard.
     */
    public MavenDependency getDependency() {
        MavenDependency dependency = addDependencyPage.getDependency();
        return PojoMavenDependencyBuilder.copyFrom(dependency)
                                         .beingShared(sharedDependency)
                                         .build();
    }

    private boolean executeInContainerCheckingBuildPath(final MavenDependency dependency, final IProject project,
                                                        final ObjectHolder<IStatus> resultHolder) {
        // Markers are counted before and after the add. With 2 before and 2 or fewer after, the
        // result is true; with 2 before and 3 after, it is false.
        final int originalBuildPathErrors = getBuildPathErrorsCount(project);
        executeInContainer(project, new AddRemoveDependencyToProjectRunnable(resultHolder, dependency, muleProject, AddRemoveAction.ADD));
        final int newBuildPathErrors = getBuildPathErrorsCount(project);
        if (newBuildPathErrors - originalBuildPathErrors <= 0)
            return true;
        else
            return false;
    }

    private boolean handleFailure(final IStatus result, final MavenDependency dependency, final IProject project) {
        // CANCEL_STATUS is the same object the runnable stores when the artifact did not resolve,
        // so an identity check is enough. In that case no error is shown and the wizard stays
        // open.
        if (result == Status.CANCEL_STATUS) {
            return false;
        } else {
            // Other statuses, such as the MultiStatus from toMultiStatus, are shown to the user,
            // and the wizard still stays open.
            StatusManager.getManager().handle(result, StatusManager.SHOW);
            return false;
        }
    }

    private int getBuildPathErrorsCount(IProject project) {
        int originalBuildPathErrors = 0;
        try {
            // Counts build path problem markers, subtypes included, on the project resource itself
            // only; a failure is logged and counts as 0.
            IMarker[] findMarkers = project.findMarkers(IJavaModelMarker.BUILDPATH_PROBLEM_MARKER, true, IResource.DEPTH_ZERO);
            originalBuildPathErrors = findMarkers.length;
        } catch (CoreException e) {
            MavenUIPlugin.getDefault().logError("There was a problem retrieving build path markers from project: " + project.getName(), e);
        }
        return originalBuildPathErrors;
    }

    private void executeInContainer(final IProject project, AddRemoveDependencyToProjectRunnable runnable) {
        try {
            // Forked and cancelable: the work runs off the UI thread while the dialog shows
            // progress and blocks input until it ends. Exceptions are logged and not passed on.
            getContainer().run(true, true, runnable);
        } catch (InvocationTargetException | InterruptedException e) {
            MavenUIPlugin.getDefault().logError("There was a problem modifying the project dependencies for " + project.getName(), e);
        }
    }

    @Override
    public void addPages() {
        super.addPages();
        // The page name is a fixed id and no title image is used.
        addDependencyPage = new AddMavenDependencyPage(muleProject, "org.mule.tooling.maven.ui.dependency.addDependency", DIALOG_TITLE, null);
        // The initial dependency is handed over here, before the page's controls exist, which is
        // what lets createControl preload it.
        if (initialDependency != null) {
            addDependencyPage.setDependency(initialDependency);
        }
        addPage(addDependencyPage);
        setWindowTitle(SHELL_TITLE);

    }

    /**
     * Downloads one dependency, then adds it to or removes it from the project, and stores the
     * outcome in the holder given by the caller.
     */
    private static final class AddRemoveDependencyToProjectRunnable implements IRunnableWithProgress {
        private final ObjectHolder<IStatus> resultHolder;
        private final MavenDependency dependency;
        private final IMuleProject muleProject;
        private AddRemoveAction action;

        private AddRemoveDependencyToProjectRunnable(final ObjectHolder<IStatus> resultHolder, final MavenDependency dependency, final IMuleProject muleProject, AddRemoveAction action) {
            this.resultHolder = resultHolder;
            this.dependency = dependency;
            this.muleProject = muleProject;
            this.action = action;
        }

        @Override
        public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

            // The work is counted out of 100, matching the SubMonitor passed to the resolver.
            monitor.beginTask((action.equals(AddRemoveAction.ADD) ? "Adding" : "Removing") + " dependency", 100);
            try {

                // Provided-scope artifacts are included in the resolution.
                ArtifactResolvingRunnerFactory.syncInstance()
                      .runResolvingDependencies(muleProject, Arrays.asList(dependency), DependenciesCallback.builder()
                                                                                                             .onSuccess(resolvedFiles -> {
                                                                                                                 IStatus result;
                                                                                                                 // A resolved file for the dependency means it was
                                                                                                                 // downloaded, and only then is the project changed,
                                                                                                                 // so a removal also needs the artifact to resolve.
                                                                                                                 if (resolvedFiles.get(dependency) != null) {
                                                                                                                     final MavenMuleProjectDecorator decorate = MavenMuleProjectDecorator.decorate(muleProject);
                                                                                                                     if (action.equals(AddRemoveAction.ADD)) {
                                                                                                                         decorate.addDependency(dependency);
                                                                                                                         // Only additions are recorded for analytics, tagged
                                                                                                                         // with the dependency's GAV.
                                                                                                                         AnalyticsRecordsFactory.single(Events.ADD_MAVEN_DEPENDENCY_WIZARD, "dependency", MavenUtils.getGAV(dependency)).track();
                                                                                                                     } else {
                                                                                                                         decorate.removeDependency(dependency);
                                                                                                                     }
                                                                                                                     result = Status.OK_STATUS;
                                                                                                                 } else {
                                                                                                                     // When no file came back for the dependency, this is
                                                                                                                     // reported as cancel, and handleFailure shows no
                                                                                                                     // error for that case.
                                                                                                                     result = Status.CANCEL_STATUS;
                                                                                                                 }
                                                                                                                 resultHolder.set(result);
                                                                                                             })
                                                                                                             .onError(exceptions -> resultHolder.set(toMultiStatus(exceptions)))
                                                                                                             .build(),
                                            DependencyResolutionConfiguration.createDefault()
                                                                             .includeProvidedScope(),
                                            SubMonitor.convert(monitor, 100));
            } finally {
                // The task is ended even when resolution throws.
                monitor.done();
            }
        }
    }

    /**
     * Combines per-dependency download failures into one status: each map entry becomes an ERROR
     * child that carries only its first exception as the cause. For {d: [e1, e2]} the result has
     * one child about d with cause e1. The parent starts at OK and MultiStatus.add raises it to
     * the worst child, so any entry makes it ERROR and an empty map leaves it OK.
     */
    public static IStatus toMultiStatus(final Map<MavenDependency, List<Exception>> exceptions) {
        final MultiStatus multiStatus = new MultiStatus("org.mule.tooling.maven.ui", IStatus.OK, "Problems downloading dependencies", null);
        Set<java.util.Map.Entry<MavenDependency, List<Exception>>> entrySet = exceptions.entrySet();
        for (java.util.Map.Entry<MavenDependency, List<Exception>> entry : entrySet) {
            List<Exception> entryExceptions = entry.getValue();
            Status status;
            if (entryExceptions.isEmpty()) {
                status = new Status(IStatus.ERROR, "org.mule.tooling.maven.ui", "Failed to download " + MavenUtils.getGAV(entry.getKey()));
            } else {
                status = new Status(IStatus.ERROR, "org.mule.tooling.maven.ui", "Failed to download " + MavenUtils.getGAV(entry.getKey()), entryExceptions.get(0));
            }
            multiStatus.add(status);
        }
        return multiStatus;
    }
}
