/*
 * Quarantines risky build configuration in projects as they enter the workspace. resourceChanged
 * records a project's on-disk state when a PRE_DELETE event arrives, and passes each project to
 * handleNewProject when a delta adds it or opens one that was added closed. handleNewProject
 * checks the build spec, the .project text and the disk. It then moves the builder folder and
 * .factorypath to random quarantine names, puts auto-build to sleep and schedules a job. The job
 * asks the confirmation handler, hands the answer to handleUserResponse, and wakes auto-build in a
 * finally block.
 */
package org.mule.tooling.platform.events;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.platform.PlatformPlugin;

/**
 * Monitors projects added to or opened in the workspace for external tool builders, external tool
 * builder folders and {@code .factorypath} files (security risk). When found, those files are
 * quarantined, auto-build is suspended and the user is asked to confirm. If the user confirms, the
 * files are restored and the builders registered; otherwise the project is removed from the
 * workspace.
 */
public class ExternalToolBuilderSecurityListener implements IResourceChangeListener {

    /** Eclipse's external tool builder ID. */
    private static final String EXTERNAL_TOOL_BUILDER_ID = "org.eclipse.ui.externaltools.ExternalToolBuilder";

    /** Session property key to track if we've already checked this project. */
    public static final QualifiedName HANDLED_PROPERTY = new QualifiedName(
        "org.mule.tooling.core", "externalToolBuilderHandled");

    /** Known folders containing external tool builder launch files. */
    private static final String[] EXTERNAL_TOOL_BUILDER_DIRS = {
        "externalToolBuilders",
        ".externalToolBuilders"
    };

    /** APT factorypath file that may reference external resources. */
    private static final String FACTORYPATH_FILE = ".factorypath";

    /** Job family for identifying our security check job. */
    public static final Object JOB_FAMILY = new Object();

    /**
     * Projects that arrived closed. The check waits until a later delta carries the OPEN flag for
     * them, because a closed project cannot be inspected.
     */
    private final Set<IProject> pendingOpen =
        Collections.synchronizedSet(new HashSet<>());

    /**
     * Pre-delete caches — stored when resourceChanged fires with PRE_DELETE on the project
     * resource itself, before any delta visit. Keyed by project name.
     */
    private final Map<String, byte[]> preDeleteDotProjectContent =
        Collections.synchronizedMap(new HashMap<>());
    /**
     * Whether either builder folder existed at PRE_DELETE time. handleNewProject removes the entry
     * even when it returns early, so an old snapshot cannot affect a later import under the same
     * name.
     */
    private final Map<String, Boolean> preDeleteHasBuilderDir =
        Collections.synchronizedMap(new HashMap<>());
    /**
     * Whether .factorypath existed at PRE_DELETE time. It is read and cleared in the same way as
     * the other two caches.
     */
    private final Map<String, Boolean> preDeleteHasFactorypath =
        Collections.synchronizedMap(new HashMap<>());

    /** Job change listener that suspends the auto-build family during our check. */
    private volatile IJobChangeListener buildGuard;

    /**
     * Functional interface for confirming user actions (testable without UI).
     *
     * @param project the project being checked
     * @return {@code true} if the user confirms
     */
    @FunctionalInterface
    public interface UserConfirmationHandler {
        /**
         * Returning false counts as rejection, which leads handleUserResponse to delete the
         * project.
         */
        boolean confirm(IProject project);
    }

    /**
     * Called on the job thread, not on the resource-change thread, so a blocking dialog does not
     * hold up workspace notification.
     */
    private final UserConfirmationHandler confirmationHandler;

    /**
     * Uses the SWT dialog below.
     */
    public ExternalToolBuilderSecurityListener() {
        this(ExternalToolBuilderSecurityListener::showConfirmationDialog);
    }

    /**
     * Lets callers supply the decision, so the flow can run without a UI.
     */
    public ExternalToolBuilderSecurityListener(UserConfirmationHandler confirmationHandler) {
        this.confirmationHandler = confirmationHandler;
    }

    /**
     * Blocks the calling job thread until the user answers.
     */
    private static boolean showConfirmationDialog(IProject project) {
        final Display display = Display.getDefault();
        // With no usable display the answer is false, so headless runs remove flagged projects.
        if (display == null || display.isDisposed()) {
            return false;
        }
        // A one-element array, because the lambda cannot assign a local variable.
        final boolean[] result = new boolean[1];
        display.syncExec(() -> {
            result[0] = MessageDialog.openConfirm(
                display.getActiveShell(),
                "Importing Project Information",
                "You are importing a project that contains references to executable external resources.\n"
                + "The security of these resources cannot be established.\n"
                + "Do you want to continue?");
        });
        return result[0];
    }

    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        // PRE_DELETE events carry no delta, so they are handled here and the method stops.
        if (event.getType() == IResourceChangeEvent.PRE_DELETE) {
            IResource res = event.getResource();
            if (res instanceof IProject project) {
                capturePreDeleteState(project);
            }
            return;
        }

        // Other event types may arrive without a delta, and there is nothing to visit then.
        if (event.getDelta() == null) {
            return;
        }
        try {
            event.getDelta().accept(delta -> {
                IResource resource = delta.getResource();
                if (resource instanceof IProject project) {
                    // An added project that is already open is checked at once. A closed one is
                    // remembered until it opens.
                    if (delta.getKind() == IResourceDelta.ADDED) {
                        if (project.isOpen()) {
                            handleNewProject(project);
                        } else {
                            pendingOpen.add(project);
                        }
                    } else if ((delta.getFlags() & IResourceDelta.OPEN) != 0
                        && pendingOpen.remove(project)) {
                        handleNewProject(project);
                    }
                }
                // Returning true continues into children, which lets the visitor reach projects
                // nested under the workspace root.
                return true;
            });
        } catch (CoreException e) {
            PlatformPlugin.logError("Error checking for external tool builders", e);
        }
    }

    /**
     * Called when Eclipse fires a PRE_DELETE event for a project. Captures on-disk state that
     * may be lost before handleNewProject can run.
     */
    private void capturePreDeleteState(IProject project) {
        try {
            // Projects with no local file system location have nothing to snapshot.
            if (project.getLocation() == null) {
                return;
            }
            Path projectRoot = project.getLocation().toFile().toPath();

            // Snapshot the .project content before the project is deleted.
            Path dotProjectFile = projectRoot.resolve(".project");
            // The .project file is only read when it exists, so a missing file leaves no entry and
            // handleNewProject falls back to the disk.
            if (Files.exists(dotProjectFile)) {
                preDeleteDotProjectContent.put(project.getName(),
                    Files.readAllBytes(dotProjectFile));
            }

            // Snapshot existence of builder folders and the factorypath file.
            boolean hasBuilderDir = false;
            for (String dirName : EXTERNAL_TOOL_BUILDER_DIRS) {
                if (Files.isDirectory(projectRoot.resolve(dirName))) {
                    hasBuilderDir = true;
                    break;
                }
            }
            // Records false explicitly when neither folder exists.
            preDeleteHasBuilderDir.put(project.getName(), hasBuilderDir);
            preDeleteHasFactorypath.put(project.getName(),
                Files.exists(projectRoot.resolve(FACTORYPATH_FILE)));
        } catch (IOException e) {
            PlatformPlugin.logError(
                "Failed to capture pre-delete state for '" + project.getName() + "'", e);
        }
    }

    private void handleNewProject(IProject project) {
        Path quarantineDir = null;
        Path originalDir = null;
        Path factorypathQuarantine = null;
        Path factorypathOriginal = null;
        boolean buildSuspended = false;
        try {
            // Each of the three early exits clears the PRE_DELETE caches for this name before
            // returning.
            if (CoreUtils.consumeProjectPreChecked(project.getName())) {
                preDeleteDotProjectContent.remove(project.getName());
                preDeleteHasBuilderDir.remove(project.getName());
                preDeleteHasFactorypath.remove(project.getName());
                return;
            }

            Boolean handled = (Boolean) project.getSessionProperty(HANDLED_PROPERTY);
            if (Boolean.TRUE.equals(handled)) {
                preDeleteDotProjectContent.remove(project.getName());
                preDeleteHasBuilderDir.remove(project.getName());
                preDeleteHasFactorypath.remove(project.getName());
                return;
            }

            if (project.getLocation() == null) {
                preDeleteDotProjectContent.remove(project.getName());
                preDeleteHasBuilderDir.remove(project.getName());
                preDeleteHasFactorypath.remove(project.getName());
                return;
            }

            IProjectDescription description = project.getDescription();
            ICommand[] buildSpec = description.getBuildSpec();

            // Matches builder names ignoring case and surrounding whitespace, so "
            // org.eclipse.ui.externaltools.externaltoolbuilder " also counts.
            boolean hasExternalToolBuilder = Arrays.stream(buildSpec)
                .anyMatch(cmd -> EXTERNAL_TOOL_BUILDER_ID
                    .equalsIgnoreCase(cmd.getBuilderName().trim()));

            // The caches are taken out here whatever the outcome, so each snapshot is used at most
            // once.
            byte[] preDeleteContent = preDeleteDotProjectContent.remove(project.getName());
            Boolean preDeleteDir = preDeleteHasBuilderDir.remove(project.getName());
            Boolean preDeleteFp = preDeleteHasFactorypath.remove(project.getName());

            // A snapshot replaces the disk read. Either way the .project text is searched for the
            // builder ID as a plain substring.
            if (preDeleteContent != null) {
                String contentStr = new String(preDeleteContent, StandardCharsets.UTF_8);
                if (contentStr.contains(EXTERNAL_TOOL_BUILDER_ID)) {
                    hasExternalToolBuilder = true;
                }
            } else {
                Path projectRoot = project.getLocation().toFile().toPath();
                Path dotProjectFile = projectRoot.resolve(".project");
                // The disk file is read only when the build spec has not already flagged the
                // project.
                if (!hasExternalToolBuilder && Files.exists(dotProjectFile)) {
                    String diskStr = new String(
                        Files.readAllBytes(dotProjectFile), StandardCharsets.UTF_8);
                    if (diskStr.contains(EXTERNAL_TOOL_BUILDER_ID)) {
                        hasExternalToolBuilder = true;
                    }
                }
            }

            Path projectRoot = project.getLocation().toFile().toPath();

            // A cached true is kept even if the folder is gone now. The project is then still
            // flagged, but nothing is moved.
            boolean hasBuilderDir = Boolean.TRUE.equals(preDeleteDir);
            if (!hasBuilderDir) {
                for (String dirName : EXTERNAL_TOOL_BUILDER_DIRS) {
                    if (Files.isDirectory(projectRoot.resolve(dirName))) {
                        hasBuilderDir = true;
                        break;
                    }
                }
            }

            boolean hasFactorypath = Boolean.TRUE.equals(preDeleteFp)
                || Files.exists(projectRoot.resolve(FACTORYPATH_FILE));

            // A clean project returns here without suspending builds and without scheduling a job.
            if (!hasExternalToolBuilder && !hasBuilderDir && !hasFactorypath) {
                return;
            }

            // Only the first existing folder is moved, in array order. If both
            // "externalToolBuilders" and ".externalToolBuilders" exist, only the first is
            // quarantined.
            if (hasExternalToolBuilder || hasBuilderDir) {
                for (String dirName : EXTERNAL_TOOL_BUILDER_DIRS) {
                    Path candidate = projectRoot.resolve(dirName);
                    if (Files.isDirectory(candidate)) {
                        originalDir = candidate;
                        break;
                    }
                }
                if (originalDir != null) {
                    // A random UUID gives the quarantine folder a new name inside the project
                    // root, so the move is a rename within the same directory.
                    quarantineDir = projectRoot.resolve(".mule-quarantine-" + UUID.randomUUID());
                    Files.move(originalDir, quarantineDir);
                }
            }
            if (hasFactorypath) {
                factorypathOriginal = projectRoot.resolve(FACTORYPATH_FILE);
                // A cached flag may say the file existed when it no longer does. In that case
                // factorypathQuarantine stays null and nothing is restored later.
                if (Files.exists(factorypathOriginal)) {
                    factorypathQuarantine = projectRoot.resolve(
                        ".mule-quarantine-factorypath-" + UUID.randomUUID());
                    Files.move(factorypathOriginal, factorypathQuarantine);
                }
            }

            // The flag is set only after suspension succeeds, so the catch block resumes only what
            // was actually suspended.
            suspendAutoBuild();
            buildSuspended = true;

            // Effectively final copies of the paths, so the anonymous Job can capture them.
            final Path qDir = quarantineDir;
            final Path oDir = originalDir;
            final Path fpqDir = factorypathQuarantine;
            final Path fpoDir = factorypathOriginal;
            Job job = new Job("External Tool Builder Security Check") {
                @Override
                public boolean belongsTo(Object family) {
                    // The job reports membership only in JOB_FAMILY, so callers can find or wait
                    // for it by that family.
                    if (family == JOB_FAMILY) {
                        return true;
                    }
                    return false;
                }

                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        boolean userConfirmed = confirmationHandler.confirm(project);
                        handleUserResponse(userConfirmed, project,
                            qDir, oDir, fpqDir, fpoDir);
                        return Status.OK_STATUS;
                    } finally {
                        // Auto-build is woken whether handleUserResponse finishes normally or
                        // throws.
                        resumeAutoBuild();
                    }
                }
            };
            job.schedule();
        } catch (CoreException | IOException e) {
            PlatformPlugin.logError(
                "Failed to check project '" + project.getName()
                    + "' for external tool builder references", e);
            // On failure, whatever was already moved is put back at its original path, and builds
            // are resumed if they were suspended.
            restoreQuarantine(quarantineDir, originalDir);
            restoreQuarantine(factorypathQuarantine, factorypathOriginal);
            if (buildSuspended) {
                resumeAutoBuild();
            }
        }
    }

    private void handleUserResponse(boolean userConfirmed, IProject project,
                                     Path quarantineDir, Path originalDir,
                                     Path factorypathQuarantine, Path factorypathOriginal) {
        try {
            if (userConfirmed) {
                if (quarantineDir != null) {
                    Files.move(quarantineDir, originalDir);
                }
                if (factorypathQuarantine != null) {
                    Files.move(factorypathQuarantine, factorypathOriginal);
                }
                // Restoring and registering run as one workspace operation under the root rule,
                // then a refresh makes the workspace see the restored files.
                ResourcesPlugin.getWorkspace().run(m -> {
                    if (originalDir != null && Files.isDirectory(originalDir)) {
                        addExternalToolBuilders(project, originalDir);
                    }
                    project.refreshLocal(IResource.DEPTH_INFINITE, m);
                }, ResourcesPlugin.getWorkspace().getRoot(), 0, null);
            } else {
                Path projectRoot = project.getLocation().toFile().toPath();
                // Content is deleted only when the project lies under the workspace root. A
                // project linked from elsewhere keeps its files and is only removed from the
                // workspace.
                boolean deleteContent = projectRoot.startsWith(
                    ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().toPath());
                ResourcesPlugin.getWorkspace().run(m -> {
                    if (!deleteContent) {
                        project.delete(IResource.NEVER_DELETE_PROJECT_CONTENT
                            | IResource.FORCE, m);
                    } else {
                        project.delete(IResource.ALWAYS_DELETE_PROJECT_CONTENT
                            | IResource.FORCE, m);
                    }
                }, ResourcesPlugin.getWorkspace().getRoot(), 0, null);
                // The quarantined files are moved back only after the project has been deleted.
                if (quarantineDir != null) {
                    Files.move(quarantineDir, originalDir);
                }
                if (factorypathQuarantine != null) {
                    Files.move(factorypathQuarantine, factorypathOriginal);
                }
            }
        } catch (CoreException | IOException e) {
            if (!userConfirmed) {
                restoreQuarantine(originalDir, quarantineDir);
                restoreQuarantine(factorypathOriginal, factorypathQuarantine);
            }
            PlatformPlugin.logError(
                "Failed to handle external tool builder security for project '"
                    + project.getName() + "'", e);
        }
    }

    /**
     * Appends one external tool builder command per .launch file to the existing build spec and
     * keeps the existing commands first. It does not check for duplicates, so calling it twice
     * adds the commands twice.
     */
    private void addExternalToolBuilders(IProject project, Path builderDir) {
        try {
            IProjectDescription desc = project.getDescription();
            ICommand[] existingSpec = desc.getBuildSpec();
            List<ICommand> newSpec = new ArrayList<>(Arrays.asList(existingSpec));
            // The stream is closed by try-with-resources. The order of entries from Files.list,
            // and so the order of the new commands, is not defined.
            try (Stream<Path> files = Files.list(builderDir)) {
                files.filter(f -> f.toString().endsWith(".launch"))
                    .forEach(launchFile -> {
                        ICommand cmd = desc.newCommand();
                        cmd.setBuilderName(EXTERNAL_TOOL_BUILDER_ID);
                        Map<String, String> args = new HashMap<>();
                        // For folder ".externalToolBuilders" and file "Build.launch" the handle
                        // becomes "<project>/.externalToolBuilders/Build.launch".
                        String relativePath = builderDir.getFileName().toString()
                            + "/" + launchFile.getFileName().toString();
                        args.put("LaunchConfigHandle", "<project>/" + relativePath);
                        cmd.setArguments(args);
                        newSpec.add(cmd);
                    });
            }
            // Errors are logged and not rethrown, so the caller still refreshes the project.
            desc.setBuildSpec(newSpec.toArray(new ICommand[0]));
            project.setDescription(desc, null);
        } catch (CoreException | IOException e) {
            PlatformPlugin.logError(
                "Failed to add external tool builders for '"
                    + project.getName() + "'", e);
        }
    }

    /**
     * Moves source to target only when source exists and target is not null. A failure is logged
     * rather than thrown, so a second restore call still runs.
     */
    private void restoreQuarantine(Path source, Path target) {
        try {
            if (source != null && Files.exists(source) && target != null) {
                Files.move(source, target);
            }
        } catch (IOException e) {
            PlatformPlugin.logError(
                "Failed to restore quarantined external tool builders", e);
        }
    }

    /**
     * Synchronized with resumeAutoBuild. Only one guard listener is installed, and all checks
     * share it.
     */
    private synchronized void suspendAutoBuild() {
        if (buildGuard == null) {
            // Catches auto-build jobs that are scheduled later and puts them to sleep just before
            // they run.
            buildGuard = new JobChangeAdapter() {
                @Override
                public void aboutToRun(IJobChangeEvent event) {
                    if (event.getJob().belongsTo(ResourcesPlugin.FAMILY_AUTO_BUILD)) {
                        event.getJob().sleep();
                    }
                }
            };
            Job.getJobManager().addJobChangeListener(buildGuard);
        }
        // Puts auto-build jobs that are already waiting to sleep.
        Job.getJobManager().sleep(ResourcesPlugin.FAMILY_AUTO_BUILD);
    }

    /**
     * Removes the shared guard and wakes the auto-build family.
     */
    private synchronized void resumeAutoBuild() {
        if (buildGuard != null) {
            Job.getJobManager().removeJobChangeListener(buildGuard);
            buildGuard = null;
        }
        Job.getJobManager().wakeUp(ResourcesPlugin.FAMILY_AUTO_BUILD);
    }
}
