/*
 * Checks whether the plugins of the selected Mule application support Java 17 and reports the
 * result as info markers on the project descriptor file. `execute` fully installs the project and
 * runs the Java 17 compatibility introspection through a tooling application. It keeps the plugins
 * whose supported versions lack "17". It then schedules a workspace job that replaces the earlier
 * markers of this type with the new result. A separate job writes a single failure marker if the
 * introspection throws its API exception. Markers of all three kinds are created by the same
 * helper under one marker type. That shared type is what lets each run find and delete the markers
 * left by the previous run.
 */
package org.mule.tooling.client.handler;

import static org.mule.tooling.core.MuleCorePlugin.logError;
import static org.mule.tooling.core.MuleCorePlugin.logInfo;
import static org.mule.tooling.ui.utils.UiUtils.getSelectedMuleProjectInPackageExplorer;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.client.ToolingClientFactory;
import org.mule.tooling.client.api.IntrospectionToolingService;
import org.mule.tooling.client.api.ToolingApplication;
import org.mule.tooling.client.api.ToolingClient;
import org.mule.tooling.client.api.introspection.IntrospectionAPIException;
import org.mule.tooling.client.api.introspection.IntrospectionMulePlugin;
import org.mule.tooling.client.startup.ToolingManager;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.runtime.controller.IMuleInstance;
import org.mule.tooling.runtime.tooling.ToolingProject;
import org.mule.tooling.runtime.tooling.ToolingWorkspace;

public class JavaCompatibilityServiceHandler extends AbstractHandler {

    /**
     * Marker type id used both to look up old markers and to create new ones, so both operations
     * must keep using this same value.
     */
    private static final String JAVA_COMPATIBILITY_MARKER = "org.mule.tooling.client.java17Compatibility";

    @Override
    public boolean isEnabled() {
        final IMuleProject muleProject = getSelectedMuleProjectInPackageExplorer();
        // The command is enabled only for projects classified as applications; with nothing
        // selected, or any other project kind, it is disabled.
        if (muleProject != null && MuleProjectKind.APPLICATION.classifies(muleProject)) {
            return true;
        }
        return false;
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        final IMuleProject muleProject = getSelectedMuleProjectInPackageExplorer();
        ToolingWorkspace workspace = ToolingWorkspace.getInstance();
        IFile pomFile = muleProject.getMuleProjectDescriptorFile();
        try {
            try (ToolingProject toolingProject = workspace.heavyweightInstall(muleProject)) {
                final IMuleInstance toolingInstance = ToolingManager.getInstance().getToolingInstance();

                ToolingClient toolingClient = ToolingClientFactory.buildToolingClient(toolingInstance, muleProject);
                // The old markers are collected before the introspection runs. The scheduled job
                // can then delete exactly those markers and leave the ones it creates itself.
                IMarker[] markersToDelete = pomFile.findMarkers(JAVA_COMPATIBILITY_MARKER, true, IResource.DEPTH_INFINITE);
                try (ToolingApplication toolingApplication = toolingClient.newToolingApplication(toolingProject)) {
                    final IntrospectionToolingService introspectionService = toolingApplication.getIntrospectionService();
                    Map<String, IntrospectionMulePlugin> pluginsInProject;
                    try {
                        // The plugin map is keyed by name. The key becomes the module label in the
                        // marker text and the value carries the version data.
                        pluginsInProject = introspectionService.getJava17Compatibility(toolingProject.getPath())
                                .getJavaComponents().getMulePlugins();
                    } catch (IntrospectionAPIException e) {
                        logError("Error while trying to resolve Java 17 compatibility", e);
                        // On an introspection failure, the old markers are still replaced, here by
                        // one error marker, and an error status is returned at once without
                        // rethrowing.
                        WorkspaceJob javaCompatibilityJob =
                                failedIntrospectionErrorMarkersJob(pomFile, markersToDelete);
                        javaCompatibilityJob.setPriority(WorkspaceJob.SHORT);
                        javaCompatibilityJob.schedule();
                        return Status.error(e.getMessage());
                    }
                    logInfo("Introspection service ran successfully");
                    // A plugin counts as incompatible only if its supported versions lack the
                    // exact string "17". For example, a plugin listing only "8" and "11" is kept
                    // in the list.
                    final List<Entry<String, IntrospectionMulePlugin>> java17IncompatibleComponents =
                            pluginsInProject.entrySet().stream()
                                    .filter(entry -> !entry.getValue().getSupportedJavaVersions().contains("17"))
                                    .toList();
                    WorkspaceJob javaCompatibilityJob =
                            refreshJavaCompatibilityMarkersJob(pomFile, markersToDelete, java17IncompatibleComponents);
                    // The marker updates are done in a workspace job rather than inline, so
                    // changing the markers runs as a separately scheduled workspace operation.
                    javaCompatibilityJob.setPriority(WorkspaceJob.SHORT);
                    javaCompatibilityJob.schedule();
                    return Status.OK_STATUS;
                }
            }
        } catch (Exception e) {
            // Other exceptions, such as those from installing, building the client or finding
            // markers, are logged and returned as an error status.
            logError("Error while trying to resolve Java 17 compatibility", e);
            return Status.error(e.getMessage());
        }
    }

    /**
     * The job deletes the given markers and then creates one marker per incompatible plugin. If
     * the list is empty, it creates a single "all compatible" marker instead. When one marker
     * fails to be created, the error is logged and the remaining markers are still attempted.
     */
    private WorkspaceJob refreshJavaCompatibilityMarkersJob(IFile pomFile,
                                                            IMarker[] markersToDelete,
                                                            List<Entry<String, IntrospectionMulePlugin>> java17IncompatibleComponents) {
        return new WorkspaceJob("Refresh Java compatibility markers") {

            @Override
            public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                deleteExistingMarkers(markersToDelete);
                if (!java17IncompatibleComponents.isEmpty()) {
                    java17IncompatibleComponents.stream()
                            .forEach(entry -> {
                                try {
                                    createJavaIncompatibilityMarker(pomFile, entry);
                                } catch (CoreException e) {
                                    logError("Error when creating marker for resource " + pomFile, e);
                                }
                            });
                } else {
                    try {
                        createAllJavaCompatibleMarker(pomFile);
                    } catch (CoreException e) {
                        logError("Error when creating marker for resource " + pomFile, e);
                    }
                }
                return Status.OK_STATUS;
            }
        };
    }

    /**
     * The job clears the given markers and adds one error marker in their place. Any exception
     * while creating that marker escapes from `runInWorkspace`.
     */
    private WorkspaceJob failedIntrospectionErrorMarkersJob(IFile pomFile,
                                                            IMarker[] markersToDelete) {
        return new WorkspaceJob("Refresh Java compatibility markers") {

            @Override
            public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                deleteExistingMarkers(markersToDelete);
                createIntrospectionErrorMarker(pomFile);
                return Status.OK_STATUS;
            }
        };
    }

    /**
     * Each marker is deleted on its own. If one deletion fails, it is logged and the remaining
     * markers are still processed.
     */
    private void deleteExistingMarkers(IMarker[] markersToDelete) {
        Arrays.stream(markersToDelete)
                .forEach(marker -> {
                    try {
                        marker.delete();
                    } catch (CoreException e) {
                        logError("Error when deleting marker for resource " + marker.getResource(), e);
                    }
                });
    }

    /**
     * The supported versions are printed through their `toString` with the square brackets
     * stripped. For example, a plugin "http" at version "1.2.3" that prints its versions as [8,
     * 11] gives "http Module version 1.2.3 is not Java 17 compatible. Supported Java versions are:
     * 8, 11."
     */
    private static IMarker createJavaIncompatibilityMarker(IFile pomFile,
                                                           Entry<String, IntrospectionMulePlugin> entry) throws CoreException {
        return createMarker(pomFile, IMarker.SEVERITY_INFO,
                String.format("%s Module version %s is not Java 17 compatible. Supported Java versions are: %s.",
                        entry.getKey(), entry.getValue().getSemverVersion(),
                        entry.getValue().getSupportedJavaVersions().toString().replace("[", "").replace("]", "")));
    }

    private static IMarker createIntrospectionErrorMarker(IFile pomFile) throws CoreException {
        return createMarker(pomFile, IMarker.SEVERITY_INFO,
                "Java 17 Module Compatibility check failed. See the error log for more information.");
    }

    private static IMarker createAllJavaCompatibleMarker(IFile pomFile) throws CoreException {
        return createMarker(pomFile, IMarker.SEVERITY_INFO,
                "Java 17 Module Compatibility check completed. All modules are Java 17 compatible.");
    }

    private static IMarker createMarker(IFile pomFile, int severity, String message) throws CoreException {
        IMarker marker = pomFile.createMarker(JAVA_COMPATIBILITY_MARKER);
        marker.setAttribute(IMarker.SEVERITY, severity);
        marker.setAttribute(IMarker.LINE_NUMBER, 1);
        marker.setAttribute(IMarker.MESSAGE, message);
        return marker;
    }

}
