/*
 * Command handler that installs the selected project locally through the project's IProjectBuilder
 * component. The install runs in a forked, cancelable progress dialog, and its result is handed
 * back to the UI thread. A failure opens an error dialog that summarises the last lines of the
 * status message. A success fires an ArtifactsBuiltEvent on the plug-in event bus and then shows a
 * confirmation. isEnabled limits the command to a selected open project that has a builder
 * component.
 */
package org.mule.tooling.platform.builder.command;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.mule.tooling.core.utils.ProjectUtils;
import org.mule.tooling.platform.PlatformPlugin;
import org.mule.tooling.platform.builder.IProjectBuilder;
import org.mule.tooling.platform.builder.ProjectBuilderResult;
import org.mule.tooling.platform.builder.events.ArtifactsBuiltEvent;
import org.mule.tooling.platform.component.ProjectComponentManager;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class InstallLocalHandler extends AbstractHandler {

    private static final String ERROR_ON_INSTALLING_ARTIFACT_TITLE = "Error on installing artifact";

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        ISelection currentSelection = HandlerUtil.getCurrentSelection(event);
        // A selection that yields no project makes the command a no-op; OK_STATUS is returned
        // either way.
        ProjectUtils.getIProjectFromSelection(currentSelection).ifPresent(this::installLocal);
        return Status.OK_STATUS;
    }

    void installLocal(IProject project) {
        Optional<IProjectBuilder> projectComponent = getIProjectBuilderComponent(project);
        if (projectComponent.isPresent()) {
            try {
                // The first true forks the runnable off the UI thread so the dialog stays
                // responsive; the second lets the user cancel through the monitor.
                ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(WidgetUtils.getShell());
                progressMonitorDialog.run(true, true, new IRunnableWithProgress() {

                    @Override
                    public void run(final IProgressMonitor progressMonitor)
                            throws InvocationTargetException, InterruptedException {
                        final ProjectBuilderResult result = projectComponent.get().installLocal(progressMonitor);
                        // The builder runs on the dialog's worker thread, so the dialogs and event
                        // listeners are reached only through asyncExec on the display thread.
                        WidgetUtils.getDisplay().asyncExec(new Runnable() {

                            @Override
                            public void run() {

                                if (!result.getResultStatus().isOK()) {
                                    showException(project, result.getResultStatus().getMessage());
                                } else {
                                    // Listeners are notified before the blocking confirmation
                                    // dialog opens, so they run without waiting for the user to
                                    // dismiss it.
                                    PlatformPlugin.getEventBus()
                                            .fireEvent(new ArtifactsBuiltEvent(result.getInstalledArtifacts()));
                                    MessageDialog.openInformation(WidgetUtils.getShell(), "Artifacts Installed",
                                                                  "`" + project.getName() + "` was installed successfully.");
                                }
                            }
                        });
                    }
                });

            } catch (InvocationTargetException | InterruptedException e) {
                // InvocationTargetException wraps anything thrown inside the runnable, and
                // InterruptedException signals cancellation; both end in an error dialog.
                WidgetUtils.showException(ERROR_ON_INSTALLING_ARTIFACT_TITLE, e.getMessage(), e);
            }
        }
    }

    /**
     * Each line of the message becomes a child ERROR status for the dialog's details, while the
     * summary holds only the last three lines.
     */
    private void showException(IProject project, String message) {
        // A null message becomes empty, which splits into one empty line, so the dialog still
        // opens.
        message = message != null ? message : "";
        List<Status> childStatuses = new ArrayList<>();
        for (String line : message.split(System.lineSeparator())) {
            childStatuses.add(new Status(IStatus.ERROR, "org.mule.tooling.ui.widgets", line));
        }
        // Example: a five-line message skips max(0, 5 - 3) = 2 lines and keeps lines three to
        // five; with one or two lines nothing is skipped.
        int mostSignificativeElements = 3;
        // Only the last lines of the message are shown as the summary
        String trimmedMessage =
                childStatuses.stream().skip(Math.max(0, childStatuses.size() - mostSignificativeElements))
                        .map(s -> s.getMessage()).collect(Collectors.joining(System.lineSeparator()));
        // The suffix is appended whatever the line count, so it reads "last 3 lines" even when the
        // message is shorter.
        trimmedMessage += System.lineSeparator() + "(showing last " + mostSignificativeElements + " lines)";
        // The final null is the exception argument; only text lines are reported.
        MultiStatus ms = new MultiStatus("org.mule.tooling.ui.widgets", IStatus.ERROR,
                                         childStatuses.toArray(new Status[0]), trimmedMessage, null);

        String shortDescription = "There was a problem while installing arfitacts for `" + project.getName() + "`.";
        // This runs inside the asyncExec block on the UI thread, so Display.getCurrent returns the
        // display there.
        ErrorDialog.openError(Display.getCurrent().getActiveShell(),
                              ERROR_ON_INSTALLING_ARTIFACT_TITLE, shortDescription, ms);
    }

    private Optional<IProjectBuilder> getIProjectBuilderComponent(IProject project) {
        return ProjectComponentManager.getProjectComponent(project, IProjectBuilder.class);
    }

    @Override
    public boolean isEnabled() {
        // isEnabled receives no event, so the selection is read from the active workbench window's
        // selection service.
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
        ISelectionService selectionService = workbenchWindow.getSelectionService();
        IStructuredSelection currentSelection = (IStructuredSelection) selectionService.getSelection();
        // The command is enabled only when the selection yields a project that is open and has an
        // IProjectBuilder component; otherwise it is disabled.
        return ProjectUtils.getIProjectFromSelection(currentSelection)
                .map(o -> o.isOpen() && getIProjectBuilderComponent(o).isPresent()).orElseGet(() -> false);
    }
}
