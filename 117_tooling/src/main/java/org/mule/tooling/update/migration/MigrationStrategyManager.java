/*
 * Gathers migration steps for Mule projects from every registered ProjectMigrationStrategy. It
 * lets the user choose among them in a dialog, applies the chosen ones under a progress dialog and
 * then reports the outcome. checkAndApplyMigrationFor drives the flow: it resolves steps per
 * project, schedules a UI job that shows MigrationDialog, filters the steps by the user's
 * selection and hands them to runMigrationStepsInDialog. The strategy list is loaded lazily and
 * cached in the shared singleton, so every later resolve or check call sees the same strategies.
 */
package org.mule.tooling.update.migration;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.mule.tooling.core.utils.CoreUtils;
import org.osgi.framework.Version;

public class MigrationStrategyManager {

    /**
     * Serves as the UI job name, the progress task name and the MultiStatus message.
     */
    static final String APPLYING_COMPATIBILITY_MESSAGE = "Applying compatibility upgrade tasks";
    private static final MigrationStrategyManager INSTANCE = new MigrationStrategyManager();
    /**
     * Stays null until the first call to getProjectMigrationStrategies fills it, so read it
     * through that method rather than directly.
     */
    protected List<ProjectMigrationStrategy> projectMigrationStrategies;

    public static MigrationStrategyManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns at once when no strategy applies to any given project. Otherwise the dialog and the
     * migration run later on the UI thread, so this method returns before the user answers.
     */
    public void checkAndApplyMigrationFor(List<IProject> projects) {
        List<MigrationStep> migrationSteps = new ArrayList<MigrationStep>();
        for (IProject project : projects) {
            // Both version bounds are empty here, so steps are picked by each strategy's appliesTo
            // check on the project alone.
            migrationSteps.addAll(resolveMigrationStepsFor(project, Version.emptyVersion, Version.emptyVersion));
        }
        if (migrationSteps.isEmpty()) {
            return;
        }
        // A UIJob is used because the shell lookup and the dialog must run on the display thread,
        // which this caller may not be on.
        UIJob migrationJob = new UIJob(getDisplay(), APPLYING_COMPATIBILITY_MESSAGE) {

            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
                Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                MigrationDialog dialog = new MigrationDialog(activeShell, migrationSteps);
                int confirmation = dialog.open();
                if (confirmation == IDialogConstants.OK_ID) {
                    // Steps are filtered in their resolved order, so the run order matches
                    // resolution order. A step missing from the selection map counts as not
                    // selected.
                    Map<MigrationStep, Boolean> migrations = dialog.getMigrationsSelected();
                    List<MigrationStep> migrationsToPerform = new LinkedList<>();
                    for (MigrationStep step : migrationSteps) {
                        boolean update = migrations.getOrDefault(step, false);
                        if (update) {
                            migrationsToPerform.add(step);
                        }
                    }
                    // If the user ticked nothing, an empty list is run; it adds no child statuses,
                    // so the information dialog reports success.
                    return MigrationStrategyManager.runMigrationStepsInDialog(migrationsToPerform, activeShell);

                }
                // Closing the dialog without OK applies nothing and ends the job with OK.
                return Status.OK_STATUS;
            }
        };
        // INTERACTIVE priority lets this job run ahead of longer background jobs.
        migrationJob.setPriority(Job.INTERACTIVE);
        migrationJob.schedule();
    }

    /**
     * True when at least one strategy's appliesTo accepts at least one project. Unlike
     * checkAndApplyMigrationFor, it creates no steps.
     */
    public boolean anyProjectAppliesForMigration(List<IProject> projects) {
        boolean existProjectForMigration = false;
        for (ProjectMigrationStrategy migrationStrategy : getProjectMigrationStrategies()) {
            if (projects.stream().anyMatch(project -> migrationStrategy.appliesTo(project))) {
                existProjectForMigration = true;
            }
        }
        return existProjectForMigration;
    }

    /**
     * Runs the steps one after another on a forked, non-cancelable thread under a modal progress
     * dialog. It then shows a single warning or information dialog and returns the combined
     * status.
     */
    public static IStatus runMigrationStepsInDialog(final List<MigrationStep> migrationSteps, Shell activeShell) {
        final MultiStatus multiStatus = new MultiStatus("org.mule.tooling.update", 0, APPLYING_COMPATIBILITY_MESSAGE, null);
        try {
            ProgressMonitorDialog migrationProgressMonitorDialog = new ProgressMonitorDialog(activeShell);
            migrationProgressMonitorDialog.run(true, false, new IRunnableWithProgress() {

                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    try {
                        // Each step gets one tick of the total, so with 4 steps the bar advances a
                        // quarter per step.
                        monitor.beginTask(APPLYING_COMPATIBILITY_MESSAGE, migrationSteps.size());
                        for (MigrationStep migrationStep : migrationSteps) {
                            // Each step's own status becomes a child. A step that returns CANCEL
                            // makes the MultiStatus non-OK, but the remaining steps still run.
                            multiStatus.add(migrationStep.apply(new SubProgressMonitor(monitor, 1)));
                        }
                    } finally {
                        // Done in finally so the progress task ends even when a step throws.
                        monitor.done();
                    }
                }
            });
        } catch (InvocationTargetException e) {
            // A step that throws stops the remaining steps. The exception arrives wrapped here and
            // is recorded as a CANCEL child so it is listed in the warning below.
            multiStatus.add(new Status(IStatus.CANCEL, "org.mule.tooling.update", ExceptionUtils.getMessage(e), e));
        } catch (InterruptedException e) {
            multiStatus.add(new Status(IStatus.CANCEL, "org.mule.tooling.update", ExceptionUtils.getMessage(e), e));
        }

        // MultiStatus takes the worst child severity, so one failed step out of five is enough to
        // reach the warning path.
        if (!multiStatus.isOK()) {
            StringBuilder message = new StringBuilder("Update process was finished with the following problems:\n");
            // Only non-OK children are listed. For example, two failures among three steps give
            // the header line plus two " - message" lines.
            for (IStatus status : multiStatus.getChildren()) {
                if (!status.isOK()) {
                    message.append(" - ");
                    message.append(status.getMessage());
                    message.append("\n");
                }
            }
            MessageDialog.openWarning(activeShell, "Project update process", message.toString());
        } else {
            MessageDialog.openInformation(activeShell, "Project update process", "Update process was completed successfully");
        }
        return multiStatus;
    }

    /**
     * Prefers the display of the calling thread and falls back to the default display when called
     * off the UI thread.
     */
    private Display getDisplay() {
        Display current = Display.getCurrent();
        current = current == null ? Display.getDefault() : current;
        return current;
    }

    /**
     * Returns one step per strategy whose appliesTo accepts the project, in strategy order. An
     * empty list means nothing applies.
     */
    public List<MigrationStep> resolveMigrationStepsFor(IProject project, Version fromVersion, Version toVersion) {
        List<MigrationStep> migrationSteps = new ArrayList<>();
        for (ProjectMigrationStrategy projectMigrationStrategy : getProjectMigrationStrategies()) {
            if (projectMigrationStrategy.appliesTo(project)) {
                MigrationStep migrationStep = projectMigrationStrategy.createMigrationFor(project, fromVersion, toVersion);
                migrationSteps.add(migrationStep);
            }
        }
        return migrationSteps;
    }

    protected List<ProjectMigrationStrategy> getProjectMigrationStrategies() {
        if (projectMigrationStrategies == null) {
            // Loads the strategies contributed under this extension point id on the first call
            // only.
            projectMigrationStrategies = CoreUtils.getExtensionPointObjects("org.mule.tooling.update.migration",
                    ProjectMigrationStrategy.class);
        }
        return projectMigrationStrategies;
    }


    /**
     * Performs the same per-project resolution for every project in the workspace root.
     */
    public List<MigrationStep> resolveMigrationStepsFor(Version fromVersion, Version toVersion) {
        List<MigrationStep> allSteps = new ArrayList<MigrationStep>();
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        for (IProject project : projects) {
            allSteps.addAll(resolveMigrationStepsFor(project, fromVersion, toVersion));
        }
        return allSteps;
    }

}
