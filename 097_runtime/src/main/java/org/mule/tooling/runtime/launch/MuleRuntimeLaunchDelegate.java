/*
 * Starts the embedded Mule runtime as a separate Java process from an Eclipse launch configuration
 * and deploys the configuration's Mule projects into it. preLaunchCheck reads the project names
 * into a holder, resolves the server definition and runs the user-facing checks: Java version,
 * data mapper on a community runtime, runtime mismatch and debug port. launch then checks
 * connector versions and conflicting runs. It deploys either into an already running agent-enabled
 * launch or into a freshly cleaned workspace before starting the JVM. The JDT callbacks
 * getVMArguments, getClasspath and getMainTypeName read the serverDefinition and project holder
 * fields, so preLaunchCheck must have run on the same instance first. The delegate also listens
 * for launch termination to stop the timed enterprise check thread it starts.
 */
package org.mule.tooling.runtime.launch;

import com.google.common.base.Optional;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchesListener;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchGroup;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.JavaLaunchDelegate;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.deployer.DefaultPackagingRequest;
import org.mule.tooling.core.deployer.DeploymentHelper;
import org.mule.tooling.core.deployer.DeploymentStrategy;
import org.mule.tooling.core.deployer.PackagingRequest;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.runtime.server.ConfigFolderDefinition;
import org.mule.tooling.core.runtime.server.MuleLauncherClasspathElement;
import org.mule.tooling.core.runtime.server.ServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.util.ObjectHolder;
import org.mule.tooling.runtime.MuleRuntimePlugin;
import org.mule.tooling.runtime.events.IMuleProjectsLaunchListener;
import org.mule.tooling.runtime.events.MuleRuntimeEventTypes;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.launchConfiguration.MuleLaunchConfigurationTab;
import org.mule.tooling.ui.launchConfiguration.MulePolicyLaunchConfigurationTab;
import org.mule.tooling.ui.launchConfiguration.extensible.ExtensibleLaunchConfigTab;
import org.mule.tooling.ui.launchConfiguration.extensible.LaunchConfigPartExtension;
import org.mule.tooling.ui.preferences.MuleStudioPreference;
import org.mule.tooling.ui.preferences.MuleStudioPreferencePage.ActionDialogState;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.widgets.CoolMessageDialogWithToggle;
import org.mule.tooling.ui.widgets.util.QuestionDialog;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Implements ILaunchesListener2 so it can register itself with the launch manager and stop its
 * enterprise check thread when its own launch terminates. Instance fields carry state from
 * preLaunchCheck into launch and the JDT callbacks.
 */
public class MuleRuntimeLaunchDelegate extends JavaLaunchDelegate implements ILaunchesListener2 {

    private static final String NO_PROJECTS_SELECTED_TITLE = "No projects selected";
    private static final String NO_PROJECTS_SELECTED_MESSAGE = "The selected Run Configuration has no projects associated and cannot be ran. \n"
            + "You can edit the Run Configuration to associate projects with it.";
    private static final String INCOMPATIBLE_JAVA_VERSION_TITLE = "Incompatible Java Version";
    /**
     * Placeholders are filled with the runtime label, the Java range text from
     * getRuntimeValidJavaVersionMessage and the project's Java version, in that order.
     */
    private static final String INCOMPATIBLE_JAVA_VERSION_MSG = "The project runtime {0}, requires {1} but is currently using {2}.\n"
            + "To modify the Java version, change it in the Build Path settings in the project properties.\n\n"
            + "The project will run but might encounter unexpected issues. Proceed Anyway?";
    /**
     * Takes the same three placeholders as the single-project message, but they describe the
     * project reported by getLastMuleProjectWithError.
     */
    private static final String INCOMPATIBLE_JAVA_VERSION_MSG_MULTIPLE = "The project runtime {0}, requires {1} but one of the projects.\n"
            + "To modify the Java version, change it in the Build Path settings in the project properties.\n\n"
            + "The project will run but might encounter unexpected issues. Proceed Anyway?";
    /**
     * Returned by getMainTypeName when the configuration sets no main type of its own.
     */
    public static final String APPLICATION_DEPLOYER_CLASS = "org.mule.tooling.server.application.ApplicationDeployer";

    /**
     * Milliseconds terminateLaunchSync waits for a termination event before logging an error and
     * moving on.
     */
    private static final int WAIT_FOR_TERMINATION_TIMEOUT = 5000;
    /**
     * Added as a system property only when the inherited VM arguments do not already mention it
     * anywhere.
     */
    private static final String MULE_HOME_ARG = "mule.home";
    /**
     * Number of hours the enterprise check thread waits before terminating a launch that is still
     * running.
     */
    private static final int MULE_EE_TIMEOUT = 12;
    private static final int COOL_NUMBER = 1279;

    /**
     * The three dialog button ids are consecutive, distinct values. The dialog's open() returns
     * one of them, and the switch statements compare against them.
     */
    private static final int EDIT_LAUNCH_CONFIG = COOL_NUMBER;
    private static final int CANCEL_LAUNCH = COOL_NUMBER + 1;
    private static final int CONTINUE_LAUNCH = COOL_NUMBER + 2;
    /**
     * Created in installEETimedCheck for enterprise runtimes only, so it stays null for community
     * launches; launchesTerminated checks for null.
     */
    private RuntimeCheckThread eeRuntimeCheck;
    /**
     * Set during runPreLaunchActions. launchesTerminated compares against it by identity, and
     * getVMArguments passes it to the argument providers.
     */
    private ILaunch thisLaunch;
    /**
     * Built by initializeMuleProject, so it is null until preLaunchCheck has run on this instance.
     */
    private MuleProjectLaunchHolder muleProjectsHolder;
    /**
     * Resolved in preLaunchCheck. launch, getClasspath and getVMArguments dereference it without
     * their own null check, relying on that earlier step.
     */
    protected ServerDefinition serverDefinition;
    /**
     * Written inside a syncExec Runnable, because an anonymous class cannot assign a local, and
     * read right after syncExec returns.
     */
    private boolean continueExecution = true;

    /**
     * Returns false to stop the launch. The checks run in a fixed order: the holder must exist
     * before any project list is read, and the server definition must exist before the version and
     * runtime checks use it.
     */
    @Override
    public boolean preLaunchCheck(final ILaunchConfiguration configuration, final String mode, IProgressMonitor monitor)
            throws CoreException {
        if (!super.preLaunchCheck(configuration, mode, monitor)) {
            return false;
        }
        // Must come before every call to getMuleProjectsHolder, which otherwise returns null.
        initializeMuleProject(configuration);
        if (getMuleProjectsHolder().isEmpty()) {
            showEmptyProjectsErrorDialog(configuration, mode);
            return false;
        }
        // Null when the configuration does not resolve to a known runtime; in that case the user
        // is sent to the configuration editor.
        serverDefinition = (ServerDefinition) RuntimeUtils.getServerDefinition(configuration);
        if (serverDefinition == null) {
            // asyncExec queues the editor, so preLaunchCheck can return false right away instead
            // of waiting for the user to close it.
            Display.getDefault().asyncExec(new Runnable() {

                @Override
                public void run() {
                    editLaunchConfiguration(configuration, mode, Display.getCurrent().getActiveShell());
                }
            });
            return false;
        }

        List<IMuleProject> allLaunchProjects = getMuleProjectsHolder().getAllLaunchProjects();
        // Java version mismatch is only a warning: the launch continues if the user answers yes to
        // the question dialog.
        if (!ProjectClasspathUtils.allProjectsComplyWithJavaVersion(allLaunchProjects, serverDefinition)) {
            if (!showJavaVersionWarningDialog()) {
                return false;
            }
        }
        // A community runtime with a data mapper in any launch project is a hard stop; there is no
        // option to continue.
        if (!serverDefinition.isEnterpriseRuntime() && RuntimeUtils.anyProjectContainsDataMapper(allLaunchProjects)) {
            showDataMapperErrorDialog();
            return false;
        }

        // The mismatch dialog appears only when the preference allows warnings and at least one
        // project's server definition differs from the one in the configuration.
        if (new MuleStudioPreference().shouldWarnUserOfServerMismatch() && isThereRuntimeMismatch(allLaunchProjects, serverDefinition)) {
            if (!solveRuntimeMismatch(configuration, mode)) {
                return false;
            }
        }

        // Check debugger port
        if ("debug".equals(mode)) {
            if (!checkPortAvailable(configuration)) {
                return false;
            }
        }
        return true;
    }

    protected MuleProjectLaunchHolder getMuleProjectsHolder() {
        return muleProjectsHolder;
    }

    private boolean checkPortAvailable(ILaunchConfiguration configuration) throws CoreException {
        // Reads "remote-debug-port" from the configuration and falls back to 6666 when the
        // attribute is absent.
        int port = configuration.getAttribute("remote-debug-port", 6666);

        try {
            return doCheckPortAvailable(port);
        } catch (InterruptedException | IOException e) {
            throw new CoreException(new Status(IStatus.ERROR, "org.mule.tooling.runtime", "There was a problem trying to check if the debugger port was available", e));
        }
    }

    /**
     * Tests the port by binding a ServerSocket to it, with up to five attempts one second apart.
     * For example, if the port stays busy, five binds fail, about five seconds pass in sleeps, the
     * user is notified and false is returned. A successful bind ends the loop after the first
     * attempt.
     */
    private boolean doCheckPortAvailable(final int port) throws InterruptedException, IOException {

        ServerSocket socket = null;
        int attempts = 5;

        boolean portAvailable = false;
        do {
            try {
                // The constructor throws before the assignment on failure, so socket stays null,
                // and the loop condition relies on that to retry.
                socket = new ServerSocket(port);
                portAvailable = true;
                System.out.println("Debugger port free! :)");
            } catch (Exception e) {
                System.err.println(new StringBuilder().append("Port not availble: ").append(e.getMessage())
                        .toString());
                attempts--;
                //Wait for a second before retrying
                Thread.sleep(1000);
            } finally {
                // The probe socket is released at once so that the runtime's debugger can bind the
                // same port afterwards.
                if (socket != null) {
                    socket.close();
                }
            }
        } while (socket == null && attempts > 0);
        if (!portAvailable) {
            notifyPortNotAvailable(port);
        }
        return portAvailable;
    }

    private void notifyPortNotAvailable(final int port) {
        // The result is already decided; the error dialog is only posted to the UI thread, and
        // this method returns without waiting for it.
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                MessageDialog.openError(Display.getCurrent().getActiveShell(), "Mule Debugger",
                        MessageFormat.format("The local port {0} is not available. Please check if other processes are currently using that port, or change it in the Run Configuration settings.",
                                String.valueOf(port)));
            }
        });

    }

    /**
     * Expects preLaunchCheck to have set serverDefinition. On a community runtime in debug mode it
     * shows a warning and then carries on with a plain Java debug session.
     */
    @Override
    public void launch(final ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
            throws CoreException {
        if (!serverDefinition.isEnterpriseRuntime() && mode.equals("debug")) {
            showDebuggerInCommunityWarning();
        }

        // Both checks run before the combined test. resolveConflictingLaunches can terminate other
        // Mule launches even when the connector check has already returned false.
        boolean areConnectorVersionsOk = checkConnectorVersionsOk();
        boolean conflictingLaunchesResolved = resolveConflictingLaunches(launch, serverDefinition);
        if (conflictingLaunchesResolved && areConnectorVersionsOk) {
            boolean usesNewLauncher = RuntimeUtils.usesNewLauncher();
            ILaunch correctLaunch;
            // The agent path is used only when both the server and the new launcher support it;
            // every other case uses legacy deployment, and the console view is raised only for the
            // old launcher.
            if (serverDefinition.isAgentEnabled() && usesNewLauncher) {
                correctLaunch = performAgentDeployment(launch, configuration, mode, monitor);
            } else {
                if (!usesNewLauncher) {
                    UiUtils.showConsoleView();
                }
                correctLaunch = performLegacyDeployment(launch, configuration, mode, monitor);
            }

            // correctLaunch is null when deployment failed. On the agent path it may be an earlier
            // launch that received the new deployment, and that launch is what listeners are told
            // about.
            if (correctLaunch != null) {
                MuleRuntimePlugin.getDefault().getEventBus().fireEvent(new IEvent<IMuleProjectsLaunchListener>() {

                    @Override
                    public EventType<IMuleProjectsLaunchListener> getAssociatedType() {
                        return MuleRuntimeEventTypes.ON_MULE_PROJECT_LAUNCH;
                    }

                    @Override
                    public void dispatch(IMuleProjectsLaunchListener handler) {
                        handler.muleProjectsLaunched(correctLaunch, serverDefinition, getMuleProjectsHolder().getAllLaunchProjects());
                    }
                });
            }
        } else {
            // Removes the launch so that a launch aborted by a check does not stay listed in the
            // launch manager.
            getLaunchManager().removeLaunch(launch);
        }

    }

    /**
     * syncExec blocks the launch thread until the user answers. ObjectHolder carries the answer
     * out of the Runnable. Only "Continue with launch" returns true; Edit, Cancel and closing the
     * dialog all return false.
     */
    private boolean solveRuntimeMismatch(final ILaunchConfiguration configuration, final String mode) {
        final ObjectHolder<Boolean> retVal = new ObjectHolder<Boolean>(false);
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                String[] dialogButtonLabels = {"Edit configuration...", "Cancel", "Continue with launch"};
                int[] dialogButtonIds = {EDIT_LAUNCH_CONFIG, CANCEL_LAUNCH, CONTINUE_LAUNCH};
                Shell activeShell = Display.getDefault().getActiveShell();
                CoolMessageDialogWithToggle mismatchRuntimeDialog = new CoolMessageDialogWithToggle(activeShell, "Mule Runtime version mismatch", null,
                        "There is a Mule runtime version mismatch between the projects configuration and the launch configuration.\n\nWhat do you want to do?",
                        MessageDialog.QUESTION, dialogButtonLabels, dialogButtonIds, 3,
                        "Don't ask me again", false);
                // Any other return value, such as closing the window, matches no case and leaves
                // retVal false.
                switch (mismatchRuntimeDialog.open()) {
                case EDIT_LAUNCH_CONFIG:
                    editLaunchConfiguration(configuration, mode, activeShell);
                    break;

                case CONTINUE_LAUNCH:
                    retVal.set(true);
                    break;
                }
                // The "don't ask again" choice is saved as NEVER whichever button was pressed.
                if (mismatchRuntimeDialog.getToggleState()) {
                    IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();
                    preferenceStore.setValue("warn_server_mismatch_at_launch",
                            ActionDialogState.NEVER.name());
                }
            }
        });

        return retVal.get();
    }

    private void editLaunchConfiguration(ILaunchConfiguration configuration, String mode, Shell activeShell) {
        // Opens the launch configuration dialog in the launch group that matches this
        // configuration and mode, with this configuration selected.
        ILaunchGroup launchGroup = DebugUITools.getLaunchGroup(configuration, mode);
        DebugUITools.openLaunchConfigurationDialog(activeShell, configuration, launchGroup.getIdentifier(), null);
    }

    /**
     * Compares each project's server definition to the configuration's by reference. The loop
     * stops at the first difference; an empty list yields false.
     */
    private boolean isThereRuntimeMismatch(List<IMuleProject> allLaunchProjects, ServerDefinition launchConfigServerDefinition) {
        boolean mismatch = false;
        for (IMuleProject iMuleProject : allLaunchProjects) {
            if (iMuleProject.getServerDefinition() != launchConfigServerDefinition) {
                mismatch = true;
                break;
            }
        }
        return mismatch;
    }

    /**
     * Reads the project names from the launch configuration and builds the
     * projects holder from them.
     *
     * @throws CoreException
     */
    @SuppressWarnings("unchecked")
    protected void initializeMuleProject(ILaunchConfiguration configuration) throws CoreException {
        // If the attribute is missing, the default empty list produces an empty holder, and
        // preLaunchCheck then shows the no-projects dialog.
        List<String> projectNames = new ArrayList<String>();
        List<String> muleProjectNames = configuration.getAttribute("mule-project-names", new ArrayList<String>());
        projectNames.addAll(muleProjectNames);
        muleProjectsHolder = new MuleProjectLaunchHolder(projectNames);

    }

    /**
     * If a launch tagged with this server's id is still running, the new launch is dropped and the
     * projects are deployed into the running one without cleaning the workspace. The running
     * launch is returned on success, null on failure. Otherwise pre-launch actions run first,
     * which tags the launch with the server id. Then a clean deployment follows, and the JVM
     * starts only if it succeeded.
     */
    private ILaunch performAgentDeployment(ILaunch launch, final ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
            throws CoreException {

        ILaunch existingLaunch = getLaunchForVersion(serverDefinition);
        if (existingLaunch != null) {
            getLaunchManager().removeLaunch(launch);
            boolean success = deployProjects(configuration, true, false);
            return success ? existingLaunch : null;
        }
        runPreLaunchActions(configuration, launch);
        boolean success = deployProjects(configuration, true, true);
        if (success) {
            doLaunch(configuration, mode, launch, monitor);
            runPostLaunchActions(configuration);
        }
        return success ? launch : null;

    }

    /**
     * Deploys with cleaning first and prepares and starts the JVM only if every request succeeded.
     * On failure the launch is removed and null is returned, which suppresses the launch event.
     */
    private ILaunch performLegacyDeployment(ILaunch launch, final ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
            throws CoreException {
        boolean deploymentSuccessful = deployProjects(configuration, false, true);
        if (deploymentSuccessful) {
            runPreLaunchActions(configuration, launch);
            doLaunch(configuration, mode, launch, monitor);
            runPostLaunchActions(configuration);
            return launch;
        }
        getLaunchManager().removeLaunch(launch);
        return null;
    }

    private void runPostLaunchActions(ILaunchConfiguration configuration) throws CoreException {
        // The tab is chosen by the "deploy-policy" attribute, and each of its extensions gets a
        // hook after the JVM has been started.
        ExtensibleLaunchConfigTab muleConfigurationLaunchTab = getLaunchConfigTab(configuration);

        List<LaunchConfigPartExtension> launchConfigExtensions = muleConfigurationLaunchTab.getExtensions();
        for (LaunchConfigPartExtension launchConfigPartExtension : launchConfigExtensions) {
            launchConfigPartExtension.runPostLaunchConfigActions(configuration);
        }
    }

    /**
     * Clears the launch folder's plugins directory on every launch. It repopulates it from the
     * server only for a 3.4.x enterprise runtime, or for an enterprise runtime whose plugins
     * folder exists but is read-only. getVMArguments points mule.plugins.dir straight at a
     * writable folder instead.
     */
    private void runPreLaunchActions(ILaunchConfiguration configuration, ILaunch launch) throws CoreException {
        File muleHome = DeploymentHelper.getMuleLaunchFolder();
        File plugins = new File(muleHome, "plugins");
        FileUtils.deleteQuietly(plugins);
        File pluginsDirectory = getPluginsDirectory(serverDefinition);
        if (isServerVersion_3_4_x_EE() || (serverDefinition.isEnterpriseRuntime() && pluginsDirectory.exists() && !pluginsDirectory.canWrite())) {
            plugins.mkdirs();
            try {
                FileUtils.copyDirectory(pluginsDirectory, plugins);
            } catch (IOException e) {
                // A copy failure aborts the launch, because the runtime would start with an empty
                // or partial plugins folder.
                throw new CoreException(new Status(IStatus.ERROR, "org.mule.tooling.runtime", "There was a problem preparing the server's 'plugins' folder", e));
            }
        }
        launch.setAttribute("mule-launch", "true");

        ExtensibleLaunchConfigTab muleConfigurationLaunchTab = getLaunchConfigTab(configuration);

        List<LaunchConfigPartExtension> launchConfigExtensions = muleConfigurationLaunchTab.getExtensions();
        for (LaunchConfigPartExtension launchConfigPartExtension : launchConfigExtensions) {
            launchConfigPartExtension.runPreLaunchConfigActions(configuration);
        }

        // Must be set before installEETimedCheck registers this listener, so launchesTerminated
        // can recognise the launch.
        setThisLaunch(launch);
        installEETimedCheck(launch, MULE_EE_TIMEOUT);
        // getLaunchForVersion reads this attribute to find a running launch for the same server,
        // which is what allows later agent launches to reuse this one.
        launch.setAttribute("launch_mule_server_version", serverDefinition.getId());
    }

    /**
     * Returns a fresh tab instance each time; only its extension list is used here, not its UI.
     */
    private ExtensibleLaunchConfigTab getLaunchConfigTab(ILaunchConfiguration configuration) throws CoreException {
        if (configuration.getAttribute("deploy-policy", false)) {
            return new MulePolicyLaunchConfigurationTab();
        }
        return new MuleLaunchConfigurationTab();
    }

    /**
     * True only for an enterprise runtime whose compareVersionTo places it at or above "3.4" and
     * below "3.5".
     */
    private boolean isServerVersion_3_4_x_EE() {
        boolean higherThan_3_4 = serverDefinition.compareVersionTo("3.4") >= 0;
        boolean lowerThan_3_5 = serverDefinition.compareVersionTo("3.5") < 0;
        if (serverDefinition.isEnterpriseRuntime() && higherThan_3_4 && lowerThan_3_5) {
            return true;
        }
        return false;
    }

    /**
     * super.launch runs the standard JDT Java launch, which calls back into getVMArguments,
     * getClasspath and getMainTypeName.
     */
    public void doLaunch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
        super.launch(configuration, mode, launch, monitor);
    }

    /**
     * Blocks until the question dialog closes. The answer goes through the continueExecution field
     * because the Runnable cannot assign a local.
     */
    private boolean showJavaVersionWarningDialog() {
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                continueExecution = doShowJavaVersionWarningDialog();

            }
        });
        return continueExecution;
    }

    /**
     * Returns before the dialog is shown; preLaunchCheck has already returned false by the time
     * the user answers.
     */
    protected void showEmptyProjectsErrorDialog(final ILaunchConfiguration configuration, final String mode) {
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                doShowEmptyProjectsErrorDialog(configuration, mode);
            }

        });
    }

    private void doShowEmptyProjectsErrorDialog(final ILaunchConfiguration configuration, final String mode) {
        String[] dialogButtonLabels = {"Edit configuration...", "Cancel launch"};
        int[] dialogButtonIds = {EDIT_LAUNCH_CONFIG, CANCEL_LAUNCH};
        Shell activeShell = Display.getDefault().getActiveShell();
        CoolMessageDialogWithToggle emptyProjectsDialog = new CoolMessageDialogWithToggle(activeShell, getNoProjectsSelectedTitle(), null,
                getNoProjectsSelectedMessage(), MessageDialog.QUESTION, dialogButtonLabels, dialogButtonIds,
                3,
                "Don't ask me again", false);
        // The toggle is hidden, so only the button matters; nothing is stored in preferences here.
        emptyProjectsDialog.hideToggle();
        if (emptyProjectsDialog.open() == EDIT_LAUNCH_CONFIG) {
            ILaunchGroup launchGroup = DebugUITools.getLaunchGroup(configuration, mode);
            DebugUITools.openLaunchConfigurationDialog(activeShell, configuration, launchGroup.getIdentifier(), null);
        }
    }

    /**
     * With one project, the message names the configuration's runtime but takes the required Java
     * range from that project's own server. With several, it describes the project from
     * getLastMuleProjectWithError. If a CoreException occurs while reading versions, it is logged
     * and false is returned, which cancels the launch.
     */
    private boolean doShowJavaVersionWarningDialog() {
        try {
            List<IMuleProject> allLaunchProjects = getMuleProjectsHolder().getAllLaunchProjects();
            IMuleProject muleProjectWithError = ProjectClasspathUtils.getLastMuleProjectWithError();
            String message;
            if (allLaunchProjects.size() == 1) {
                IMuleProject muleProject = allLaunchProjects.get(0);
                String javaVersion = ProjectClasspathUtils.getJavaVersion(muleProject.getJavaProject());
                message = MessageFormat.format(INCOMPATIBLE_JAVA_VERSION_MSG, serverDefinition.getLabel(),
                        getRuntimeValidJavaVersionMessage((ServerDefinition) muleProject.getServerDefinition()), javaVersion);
            } else {
                String javaVersion = ProjectClasspathUtils.getJavaVersion(muleProjectWithError
                        .getJavaProject());
                message = MessageFormat.format(INCOMPATIBLE_JAVA_VERSION_MSG_MULTIPLE,
                        muleProjectWithError.getServerDefinition().getLabel(),
                        getRuntimeValidJavaVersionMessage((ServerDefinition) muleProjectWithError.getServerDefinition()), javaVersion);
            }

            return MessageDialog.openQuestion(Display.getDefault().getActiveShell(), INCOMPATIBLE_JAVA_VERSION_TITLE,
                    message);
        } catch (CoreException e) {
            MuleCorePlugin.logError("Couldn't determine the projects java version", e);
        }
        return false;
    }

    /**
     * Chooses the wording from whether the maximum was exceeded. For example, if getMaxJavaVersion
     * returns 8, the text is "8 or lower"; otherwise the server's minimum is used with "or
     * greater".
     */
    private String getRuntimeValidJavaVersionMessage(ServerDefinition serverDefinition) {
        if (ProjectClasspathUtils.isMaxJavaVersionExcedeed()) {
            return new StringBuilder().append(serverDefinition.getMaxJavaVersion()).append(" or lower").toString();
        } else {
            return new StringBuilder().append(serverDefinition.getMinimumJavaVersion()).append(" or greater").toString();
        }
    }

    /**
     * Blocks until the dialog closes, then flushes the runtime plugin's preferences. A flush
     * failure is only printed, and preLaunchCheck still returns false.
     */
    public void showDataMapperErrorDialog() {
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                DataMapperErrorDialog dialog = new DataMapperErrorDialog(Display.getCurrent().getActiveShell());
                dialog.create();
                dialog.open();
            }
        });
        try {
            flushRuntimeInstance();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }

    }

    protected String getNoProjectsSelectedMessage() {
        return NO_PROJECTS_SELECTED_MESSAGE;
    }

    protected String getNoProjectsSelectedTitle() {
        return NO_PROJECTS_SELECTED_TITLE;
    }

    /**
     * With clean set, it prepares the workspace directory first and turns an I/O failure into a
     * CoreException. Every request is deployed even after an earlier one fails, and the results
     * are ANDed. With three requests where the second fails, all three are attempted and the
     * result is false.
     */
    private boolean deployProjects(ILaunchConfiguration configuration, boolean deployInAgent, boolean clean)
            throws CoreException {

        if (clean) {
            try {
                DeploymentHelper.prepareMuleWorkspaceDirectory(serverDefinition);
            } catch (IOException e) {
                throw new CoreException(MuleRuntimePlugin.createStatus(IStatus.ERROR, "There was a problem preparing the workspace for deployment", e));
            }
        }

        boolean result = true;
        Collection<PackagingRequest> efectiveLaunchProjects = getEffectiveProjectsToLaunch(getMuleProjectsHolder());
        for (PackagingRequest request : efectiveLaunchProjects) {
            DeploymentStrategy deploymentStrategy = getDeploymentStrategy(configuration, request, deployInAgent, clean);
            result &= deploymentStrategy.deployToEmbeddedInstance(request);
        }
        return result;
    }

    /**
     * Requests go into a HashSet, so requests that are equal under PackagingRequest's equals, such
     * as a domain added by two applications, are deployed once. Iteration order is not the project
     * order.
     */
    protected Collection<PackagingRequest> getEffectiveProjectsToLaunch(MuleProjectLaunchHolder muleProjectsHolder) {

        Collection<PackagingRequest> requests = new HashSet<PackagingRequest>();
        List<IMuleProject> effectiveLaunchProjects = muleProjectsHolder.getEffectiveLaunchProjects();
        for (IMuleProject iMuleProject : effectiveLaunchProjects) {
            addRequest(iMuleProject, requests);
        }
        return requests;
    }

    /**
     * Domains and custom policies are packaged with create(project). Applications use
     * create(project, false) and also add their non-default domain when it is a domain project.
     * Projects of any other kind add nothing.
     */
    private void addRequest(IMuleProject iMuleProject, Collection<PackagingRequest> requests) {
        if (MuleProjectKind.DOMAIN.classifies(iMuleProject) || MuleProjectKind.CUSTOM_POLICY.classifies(iMuleProject)) {
            requests.add(DefaultPackagingRequest.create(iMuleProject));
        } else if (MuleProjectKind.APPLICATION.classifies(iMuleProject)) {
            IMuleApplicationProject muleAppProject = MuleProjectKind.APPLICATION.adapt(iMuleProject);
            requests.add(DefaultPackagingRequest.create(iMuleProject, false));
            try {
                if (!muleAppProject.hasDefaultDomain()) {
                    if (muleAppProject.getDomain() instanceof IMuleDomainProject) {
                        IMuleDomainProject domain = (IMuleDomainProject) muleAppProject.getDomain();
                        requests.add(DefaultPackagingRequest.create(domain, false));
                    }
                }
            } catch (RuntimeException e) {
                MuleCorePlugin.logError("Cannot resolve domain project for " + muleAppProject.getName(), e);
            }
        }
    }

    /**
     * Custom policies get a strategy bound to the configuration; everything else uses the default
     * strategy. In agent mode the strategy is wrapped in a decorator that receives the clean flag
     * as firstLaunch.
     */
    protected DeploymentStrategy getDeploymentStrategy(ILaunchConfiguration configuration, PackagingRequest request, boolean deployInAgent, boolean firstLaunch) {
        IMuleProject muleProject = request.getProject();
        DeploymentStrategy deploymentStrategy;
        if (MuleProjectKind.CUSTOM_POLICY.classifies(muleProject)) {
            deploymentStrategy = new PolicyDeploymentStrategy(configuration);
        } else {
            deploymentStrategy = new DefaultDeploymentStrategy();
        }
        return deployInAgent ? new MuleAgentDeploymentDecorator(deploymentStrategy, firstLaunch) : deploymentStrategy;
    }

    /**
     * method to determine if other instance is running return true to continue
     * with this execution return false otherwise We can run several instances
     * on top of a agent enabled server
     *
     * @param currentLaunch
     */
    protected boolean resolveConflictingLaunches(ILaunch currentLaunch, ServerDefinition serverDefinition) {
        boolean run = true;
        MuleStudioPreference muleStudioPreference = new MuleStudioPreference();
        if (muleStudioPreference.isNewLauncherEnabled() && serverDefinition.isAgentEnabled()) {
            if (getLaunchForVersion(serverDefinition) != null) {
                return true;
            }
        }
        if (isAnotherMuleLaunchAlreadyRunning(currentLaunch)) {
            try {
                run = shouldStopRunningInstance(currentLaunch);
                if (run) {
                    flushRuntimeInstance();
                    removeAllMuleLaunchesBut(currentLaunch);
                }
            } catch (BackingStoreException e) {
                MuleCorePlugin.logWarning("Could not persist the 'override previous running instance' preference", e);
            }
        }
        return run;
    }

    /**
     * A PROMPT state asks the user; a stored state answers directly, with ALWAYS meaning run and
     * any other stored value meaning do not.
     */
    private boolean shouldStopRunningInstance(ILaunch currentLaunch) {
        IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();
        ActionDialogState runServerState = ActionDialogState.fromPreference(preferenceStore, "server_already_running_inform");
        boolean run;
        if (runServerState.prompt()) {
            run = promptStopRunningInstance(currentLaunch, preferenceStore);
        } else {
            run = runServerState.isAlways();
        }
        return run;
    }

    /**
     * When the toggle is checked, the answer is stored as ALWAYS or NEVER to match the button.
     * When it is unchecked, the preference is reset to PROMPT, so the next launch asks again.
     */
    private boolean promptStopRunningInstance(ILaunch currentLaunch, IPreferenceStore preferenceStore) {
        QuestionDialog dialog = QuestionDialog.show("Mule Runtime",
                MessageFormat.format("You are already running an instance of the embedded Mule runtime.\n\nDo you want to stop the running application and start {0}?",
                        currentLaunch.getLaunchConfiguration().getName()), "Do not show this message again.", null, null);
        boolean run = dialog.getStatus();
        if (dialog.getToggleState()) {
            preferenceStore.setValue("server_already_running_inform", run ? ActionDialogState.ALWAYS.name() : ActionDialogState.NEVER.name());
        } else {
            preferenceStore.setValue("server_already_running_inform", ActionDialogState.PROMPT.name());
        }
        return run;
    }

    /**
     * Returns the first non-terminated launch whose "launch_mule_server_version" attribute equals
     * the server id, or null. The server id is the receiver of equals, so launches without the
     * attribute never match.
     */
    private ILaunch getLaunchForVersion(ServerDefinition serverDefinition) {
        ILaunch[] launches = getLaunchManager().getLaunches();
        for (ILaunch launch : launches) {
            if (!launch.isTerminated()) {
                String runtimeId = launch.getAttribute("launch_mule_server_version");
                if (serverDefinition.getId().equals(runtimeId)) {
                    return launch;
                }
            }
        }
        return null;
    }

    /**
     * Skips the current launch by identity and terminated launches; any other launch that
     * RuntimeUtils reports as a Mule launch counts as a conflict.
     */
    public boolean isAnotherMuleLaunchAlreadyRunning(ILaunch currentLaunch) {
        ILaunch[] launches = getLaunchManager().getLaunches();
        for (ILaunch launch : launches) {
            if (currentLaunch != launch) {
                if (!launch.isTerminated()) {
                    if (RuntimeUtils.isMuleLaunch(launch)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Removes the current launch from the list before converting it to an array. The launches are
     * then removed from the manager even if termination failed or timed out.
     */
    protected void removeAllMuleLaunchesBut(ILaunch currentLaunch) {
        List<ILaunch> muleLaunches = RuntimeUtils.getMuleLaunches();
        muleLaunches.remove(currentLaunch);
        ILaunch[] muleLaunchesArray = muleLaunches.toArray(new ILaunch[0]);
        for (ILaunch launch : muleLaunchesArray) {
            try {
                terminateLaunchSync(launch);
            } catch (DebugException e) {
                MuleCorePlugin.logError("Error when trying to terminate " + launch, e);
            }
        }
        getLaunchManager().removeLaunches(muleLaunchesArray);
    }

    /**
     * The listener is registered before terminate is called, so a termination event fired
     * immediately is not missed. The semaphore starts with no permits and gets one when an event
     * lists this exact launch. The wait is bounded, a timeout is only logged, and the listener is
     * always removed at the end.
     */
    protected void terminateLaunchSync(final ILaunch launch) throws DebugException {
        final Semaphore lock = new Semaphore(0);
        ILaunchesListener listener = new LaunchesListenerAdapter() {

            @Override
            public void launchesTerminated(ILaunch[] launches) {
                for (ILaunch terminatedLaunch : launches) {
                    if (launch == terminatedLaunch) {
                        lock.release();
                    }
                }
            }
        };
        getLaunchManager().addLaunchListener(listener);
        launch.terminate();

        boolean terminatedSuccessfully = false;
        try {
            terminatedSuccessfully = lock.tryAcquire(WAIT_FOR_TERMINATION_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            MuleCorePlugin.logWarning("Waiting for launch termination interrupted", e);
        }
        if (!terminatedSuccessfully) {
            String errorMessage = "Could not terminate launch " + launch.getLaunchConfiguration().getName();
            MuleCorePlugin.logError(errorMessage, new RuntimeException(errorMessage));
        }
        getLaunchManager().removeLaunchListener(listener);
    }

    /*
     * Method to verify that the connector versions are compatible with the
     * launching runtime
     *
     * returns false if the user decided to cancel the launch or the preference
     * is set to never continue. Returns true if the user decided to continue
     * (not show again) or if the preference is set to always continue
     */
    private boolean checkConnectorVersionsOk() {
        // Offending modules are those whose minimum version number, from
        // CoreUtils.getVersionNumber, is strictly greater than the server's version number. Equal
        // numbers pass.
        boolean retVal = true;
        List<ExternalContributionMuleModule> offendingElements = new ArrayList<ExternalContributionMuleModule>();
        List<ExternalContributionMuleModule> externalContributionModulesInProject = getExternalContributionsFromProject();
        int serverVersion = serverDefinition.getVersionNumber();
        for (ExternalContributionMuleModule externalContributionMuleModule : externalContributionModulesInProject) {
            if (CoreUtils.getVersionNumber(externalContributionMuleModule.getMinimumVersion()) > serverVersion) {
                offendingElements.add(externalContributionMuleModule);
            }
        }
        if (offendingElements.size() > 0) {
            boolean run = false;
            IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();
            ActionDialogState notifyCCProblemState = ActionDialogState.fromPreference(preferenceStore, "cc_version_problem_inform");
            if (notifyCCProblemState.prompt()) {
                run = promptConformanceWithConnectorVersionMismatch(preferenceStore, offendingElements);
            } else {
                run = notifyCCProblemState.isAlways();
            }
            retVal = run;
        }
        return retVal;
    }

    /**
     * Uses the same storage pattern as the running-instance prompt, under the
     * "cc_version_problem_inform" key.
     */
    private boolean promptConformanceWithConnectorVersionMismatch(IPreferenceStore preferenceStore, List<ExternalContributionMuleModule> offendingElements) {
        String ccText = getProblematicConnectorVersionsText(offendingElements);
        QuestionDialog dialog = QuestionDialog.show("Problem with connectors version", "The following connectors require a newer version of the Mule runtime in order to run properly:\n"
                + ccText + "\n\nYour current Mule runtime server is " + serverDefinition.getVersion() + "\n\nDo you still want to launch you application?", "Do not show this message again.", null, null);
        boolean run = dialog.getStatus();
        if (dialog.getToggleState()) {
            preferenceStore.setValue("cc_version_problem_inform", run ? ActionDialogState.ALWAYS.name() : ActionDialogState.NEVER.name());
        } else {
            preferenceStore.setValue("cc_version_problem_inform", ActionDialogState.PROMPT.name());
        }
        return run;
    }

    private List<ExternalContributionMuleModule> getExternalContributionsFromProject() {
        // A Set keeps a module used by several launch projects only once in the offending list and
        // the dialog.
        Set<ExternalContributionMuleModule> externalModules = new HashSet<ExternalContributionMuleModule>();
        List<IMuleProject> allLaunchProjects = getMuleProjectsHolder().getAllLaunchProjects();
        for (IMuleProject iMuleProject : allLaunchProjects) {
            externalModules.addAll(CoreUtils.getExternalContributionModulesInProject(iMuleProject));

        }
        return new ArrayList<ExternalContributionMuleModule>(externalModules);
    }

    /**
     * Puts each module on its own line, starting with a newline. An empty list gives an empty
     * string.
     */
    private String getProblematicConnectorVersionsText(List<ExternalContributionMuleModule> offendingElements) {
        String retVal = "";
        for (ExternalContributionMuleModule externalContributionMuleModule : offendingElements) {
            retVal += "\n" + externalContributionMuleModule.getName() + " needs at least version "
                    + externalContributionMuleModule.getMinimumVersion();
        }
        return retVal;
    }

    private void flushRuntimeInstance() throws BackingStoreException {
        // Writes the runtime plugin's instance-scope preference node to its backing store.
        InstanceScope.INSTANCE.getNode(MuleRuntimePlugin.getDefault().getBundle().getSymbolicName()).flush();
    }

    /**
     * Applies only to enterprise runtimes. It registers this delegate for termination events and
     * starts a thread that ends the launch after the given hours, 12 as called from
     * runPreLaunchActions.
     */
    private void installEETimedCheck(ILaunch launch, int hours) {
        if (serverDefinition != null && serverDefinition.isEnterpriseRuntime()) {
            DebugPlugin.getDefault().getLaunchManager().addLaunchListener(this);
            eeRuntimeCheck = new RuntimeCheckThread(hours, launch);
            eeRuntimeCheck.setName("Anypoint Studio EE runtime check thread");
            eeRuntimeCheck.start();
        }
    }

    @Override
    public String getVMArguments(ILaunchConfiguration configuration) throws CoreException {
        String args = super.getVMArguments(configuration);
        StringBuffer newArgs = new StringBuffer();

        if (StringUtils.isNotBlank(args)) {
            newArgs.append(args);
        }

        MuleStudioPreference muleStudioPreference = new MuleStudioPreference();
        List<IMuleProject> allLaunchProjects = getMuleProjectsHolder().getAllLaunchProjects();
        // Reads the first project's zip from the apps folder. The empty-projects check in
        // preLaunchCheck guarantees that the first project exists. A log4j file is looked up only
        // when there is exactly one project.
        File appZipFile = new File(DeploymentHelper.getMuleAppsFolder(), allLaunchProjects.get(0).getName() + ".zip");
        List<VmArgumentEntry> arguments = getVMArguments(args, muleStudioPreference, serverDefinition, allLaunchProjects.size() > 1 ? null : getLog4jConfigurationFileAbsolutePath(appZipFile));

        for (IMuleProject muleProject : allLaunchProjects) {
            Set<Map.Entry<String, String>> variables = muleProject.getEnvironmentVariables().entrySet();
            for (Map.Entry<String, String> variable : variables) {
                // Values are trimmed and then quoted unless they already start and end with a
                // double quote. For example, a b becomes "a b", and "x" stays "x".
                String value = variable.getValue().trim();
                if (value.startsWith("\"") && value.endsWith("\"")) {
                    addArgument(arguments, variable.getKey(), value, false);
                } else {
                    addArgument(arguments, variable.getKey(), "\"" + value + "\"", false);
                }
            }
        }

        for (VmArgumentEntry argument : arguments) {
            newArgs.append(" -D");
            newArgs.append(argument.getKey());
            String value = argument.getValue();
            // For example, an entry with an empty value such as the console-log flag is emitted as
            // " -Dmule.forceConsoleLog" with no equals sign.
            if (StringUtils.isNotBlank(value)) {
                newArgs.append("=");
                newArgs.append(argument.getValue());
            }
        }
        MuleLaunchArgumentsProviderManager.getDefault().appendArguments(newArgs, getThisLaunch());
        return newArgs.toString();
    }

    /**
     * Returns the computed entries in the order they will be emitted. Logging depends on version:
     * at 3.6 or above it uses mule.forceConsoleLog, and below that mule.simpleLog. For example,
     * 3.5 with an app log4j file adds log4j.configuration pointing at it. 3.7 with an app file
     * adds no log4j property. 3.7 without one points log4j.configurationFile at the default
     * properties file.
     */
    public static List<VmArgumentEntry> getVMArguments(String inheritedArgs, MuleStudioPreference muleStudioPreference, ServerDefinition serverDefinition, String log4JFile) {
        ArrayList<VmArgumentEntry> newArgs = new ArrayList<VmArgumentEntry>();
        // StringUtils.contains handles a null argument string, and any substring match, not only a
        // -D key, suppresses the default.
        if (!StringUtils.contains(inheritedArgs, MULE_HOME_ARG)) {
            addArgument(newArgs, MULE_HOME_ARG, DeploymentHelper.getMuleLaunchFolder().getAbsolutePath(), true);
        }

        MuleLauncherClasspathElement endorsedFolder = serverDefinition.getEndorsedFolder();
        if (endorsedFolder != null) {
            addArgument(newArgs, "java.endorsed.dirs", endorsedFolder.getAbsolutePath(), true);
        }
        addMuleWrapperParameters(serverDefinition, muleStudioPreference, newArgs);

        addArgument(newArgs, "osgi.dev", "true", false);
        addArgument(newArgs, "mule.verbose.exceptions", "true", false);
        if (serverDefinition.isEnterpriseRuntime()) {
            File pluginsDirectory = getPluginsDirectory(serverDefinition);
            // A writable folder is used in place. A read-only one is copied into the launch folder
            // by runPreLaunchActions, and this property is left out.
            if (pluginsDirectory.canWrite()) {
                addArgument(newArgs, "mule.plugins.dir", pluginsDirectory.getAbsolutePath(), true);
            }
        }
        addMuleAgentParameters(serverDefinition, muleStudioPreference, newArgs);
        boolean serverGreaterOrEqualTo360 = serverDefinition.compareVersionTo("3.6") >= 0;
        String loggingParameter = serverGreaterOrEqualTo360 ? "mule.forceConsoleLog" : "mule.simpleLog";
        addArgument(newArgs, loggingParameter,
                "", false);
        addArgument(newArgs, "log4j.debug", "true", false);
        if (log4JFile != null) {
            if (!serverGreaterOrEqualTo360) {
                addArgument(newArgs, "log4j.configuration", "file:" + log4JFile, true);
            }
        } else {
            if (serverGreaterOrEqualTo360) {
                addArgument(newArgs, "log4j.configurationFile", "file:" + DeploymentHelper.getDefaultLog4j2PropertiesFile().getAbsolutePath(), true);
            }
        }
        boolean serverGreaterOrEqualTo380 = serverDefinition.compareVersionTo("3.8") >= 0;
        if (serverGreaterOrEqualTo380) {
            addArgument(newArgs, "anypoint.platform.gatekeeper", "false", false);
        }
        addArgument(newArgs, "osgi.instance.area", ResourcesPlugin.getWorkspace().getRoot().getLocationURI().toString(), true);
        return newArgs;
    }

    private static File getPluginsDirectory(ServerDefinition serverDefinition) {
        // Resolves to the server's plugin base directory followed by mule/plugins.
        return serverDefinition.getPluginBaseDirectory().append("mule").append("plugins").toFile();
    }

    private static void addMuleAgentParameters(ServerDefinition serverDefinition, MuleStudioPreference muleStudioPreference, ArrayList<VmArgumentEntry> newArgs) {
        // mule.agent.enabled=false is always added. The transport, keep-alive and websocket
        // settings follow only when the server has an agent and the new launcher is on. The port
        // is read from a fresh preference object.
        addArgument(newArgs, "mule.agent.enabled", "false", false);
        if (serverDefinition.isAgentEnabled() && muleStudioPreference.isNewLauncherEnabled()) {
            addArgument(newArgs, "rest.agent.transport.port", String.valueOf(new MuleStudioPreference().getAgentPort()), false);
            addArgument(newArgs, "keep.alive.request.handler.enabled", "true", false);
            addArgument(newArgs, "keep.alive.request.handler.frequency", "5000", false);
            addArgument(newArgs, "websocket.transport.enabled", "false", false);
        }
    }

    private static void addMuleWrapperParameters(ServerDefinition serverDefinition, MuleStudioPreference muleStudioPreference, ArrayList<VmArgumentEntry> newArgs) {
        addArgument(newArgs, "java.net.preferIPv4Stack", "TRUE", false);
        addArgument(newArgs, "mvel2.disable.jit", "TRUE", false);
    }

    private static void addArgument(List<VmArgumentEntry> newArgs, String key, String value, boolean path) {
        newArgs.add(new VmArgumentEntry(key, value, path));
    }

    /**
     * Returns null when the zip does not exist or contains none of the three configuration entry
     * names. Otherwise the found entry is extracted to a temp file and its path returned. The zip
     * is closed in every case, and I/O errors become a CoreException.
     */
    private static String getLog4jConfigurationFileAbsolutePath(File deploymentZipFile) throws CoreException {
        if (!deploymentZipFile.exists()) {
            return null;
        }
        List<String> configFiles = Arrays.asList("classes/log4j.xml", "classes/log4j.properties", "classes/log4j2.xml");
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(deploymentZipFile);
            ZipEntry log4jEntry = CoreUtils.searchForEntry(zipFile, configFiles);
            if (log4jEntry == null) {
                return null;
            }
            return copyLog4jFileToTempDirectory(deploymentZipFile, zipFile, log4jEntry);
        } catch (IOException e1) {
            throw new CoreException(new Status(IStatus.ERROR, "org.mule.tooling.runtime", "There was an error while searching for log4j files.", e1));
        } finally {
            IOUtils.closeQuietly(zipFile);
        }
    }

    /**
     * Derives the temp file from the zip name. If that file exists and cannot be deleted, it
     * retries with the attempt number appended, for example "app.zip", then "app.zip1", and so on,
     * for up to ten attempts. After that it throws. REPLACE_EXISTING lets the copy overwrite a
     * file that appears in between.
     */
    private static String copyLog4jFileToTempDirectory(File deploymentZipFile, ZipFile zipFile, ZipEntry log4jEntry) throws IOException {
        try (InputStream log4jStream = zipFile.getInputStream(log4jEntry)) {
            String log4jFileName = getFileName(log4jEntry);
            Path tempLog4jPath = CoreUtils.getTempFile(java.util.Optional.of(deploymentZipFile.getName()), log4jFileName).toPath();
            File tempLog4jFile = tempLog4jPath.toFile();
            int attempts = 0;
            // The loop exits as soon as the candidate is absent or deleted, or after the tenth
            // retry.
            while (tempLog4jFile.exists() && tempLog4jFile.delete() == false && attempts < 10) {
                attempts++;
                tempLog4jPath = CoreUtils.getTempFile(java.util.Optional.of(deploymentZipFile.getName() + attempts), log4jFileName).toPath();
                tempLog4jFile = tempLog4jPath.toFile();
            }
            if (tempLog4jFile.exists() && attempts == 10) {
                throw new RuntimeException("Unable to copy log4j configuration file to a temporary location from "
                        + deploymentZipFile + " to " + tempLog4jFile.getAbsolutePath());
            }
            Files.copy(log4jStream, tempLog4jPath, StandardCopyOption.REPLACE_EXISTING); // copy log4j configuration file to tmp dir
            return tempLog4jFile.getAbsolutePath();

        }
    }

    /**
     * Keeps the text from the last slash on, including the slash, so "classes/log4j.xml" gives
     * "/log4j.xml". A name with no slash is returned whole.
     */
    private static String getFileName(ZipEntry log4jEntry) {
        int indexOfSeparator = log4jEntry.getName().lastIndexOf("/");
        return log4jEntry.getName().substring(Math.max(0, indexOfSeparator), log4jEntry.getName().length());
    }


    @Override
    public String[] getClasspath(ILaunchConfiguration configuration) throws CoreException {
        List<String> updated = getServerLaunchClasspath(serverDefinition);
        return updated.toArray(new String[updated.size()]);
    }

    /**
     * Throws when the server is null. It then refreshes the launch folder's lib/mule/per-app copy
     * from the server, deleting it before copying, and only logs a copy failure. The classpath
     * lists the launcher entries first, then the config folders marked for inclusion in the
     * container.
     */
    public static List<String> getServerLaunchClasspath(ServerDefinition server) throws CoreException {
        if (server == null) {
            throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "Server referenced by launch does not exist.", null));
        }

        try {
            MuleLauncherClasspathElement perAppFolder = server.getMuleCorePerAppFolder();
            if (perAppFolder != null) {
                // Converts forward slashes to the platform separator before building the source
                // path.
                File srcPerAppPath = new File(perAppFolder.getAbsolutePath().replace("/", File.separator));
                File destPerAppPath = new File(DeploymentHelper.getMuleLaunchFolder().getAbsolutePath() + File.separator + "lib" + File.separator + "mule" + File.separator + "per-app");
                CoreUtils.removeDirectory(destPerAppPath);
                CoreUtils.copyFiles(srcPerAppPath, destPerAppPath);
            }
        } catch (IOException ex) {
            MuleCorePlugin.logError("Could not copy per-app libraries", ex);
        }
        List<String> updated = new ArrayList<String>();
        for (MuleLauncherClasspathElement e : server.getMuleLauncherClasspathElements()) {
            updated.add(e.getLauncherClasspathEntry());
        }
        // we need to add now the configuration folder to the class path
        for (ConfigFolderDefinition configFolder : server.getConfigFolders()) {
            if (configFolder.isIncludeInContainer()) {
                updated.add(configFolder.getAbsolutePath());
            }
        }
        return updated;
    }

    @Override
    protected boolean isLaunchProblem(IMarker problemMarker) throws CoreException {
        return CoreUtils.isMuleError(problemMarker);
    }

    @Override
    public String getMainTypeName(ILaunchConfiguration configuration) throws CoreException {
        return configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, APPLICATION_DEPLOYER_CLASS);
    }

    /**
     * The added, removed and changed callbacks required by ILaunchesListener2 do nothing; only
     * termination matters here.
     */
    @Override
    public void launchesRemoved(ILaunch[] launches) {
    }

    @Override
    public void launchesAdded(ILaunch[] launches) {
    }

    @Override
    public void launchesChanged(ILaunch[] launches) {
    }

    /**
     * When this delegate's own launch terminates and its check thread is still alive, it
     * unregisters as a listener and stops the thread before the thread can act.
     */
    @Override
    public void launchesTerminated(ILaunch[] launches) {
        for (ILaunch iLaunch : launches) {
            if (iLaunch == this.getThisLaunch()) {
                if (eeRuntimeCheck != null && eeRuntimeCheck.isAlive()) {
                    DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(this);
                    eeRuntimeCheck.remove();
                }
                break;
            }
        }
    }

    /**
     * Sleeps for the configured hours, then terminates the launch if it is still running and shows
     * an information dialog on the UI thread. It is stopped early through remove.
     */
    static final class RuntimeCheckThread extends Thread {

        final int hours;
        private final ILaunch launch;
        private boolean removing;


        private RuntimeCheckThread(int hours, ILaunch launch) {
            this.hours = hours;
            this.launch = launch;
        }

        /**
         * The flag is set before interrupting so that the resulting InterruptedException is
         * treated as expected and not logged.
         */
        public void remove() {
            this.removing = true;
            this.interrupt();
        }

        @Override
        public void run() {
            try {
                // With 12 hours this is 12 × 60 × 60 × 1000 = 43,200,000 ms, which fits in an int.
                Thread.sleep(hours * 60 * 60 * 1000);
                if (!launch.isTerminated()) {
                    launch.terminate();
                    // this runs outside the UI thread, so the default display is used
                    Display.getDefault().syncExec(new Runnable() {

                        @Override
                        public void run() {
                            MessageDialog
                                    .openInformation(
                                            Display.getCurrent().getActiveShell(),
                                            "Enterprise Trial Disclaimer",
                                            "This trial version has expired.\n\nTo continue to use Mule Enterprise Edition, contact the sales team or your partner at sales@vendor.example \nor +1 555 010 0000.");
                        }
                    });
                }
            } catch (InterruptedException e) {
                // An interrupt not caused by remove is logged as an error.
                if (!removing) {
                    MuleCorePlugin.logError("Error installing the EE time check...", e);
                }
            } catch (DebugException e) {
                MuleCorePlugin.logError("Error installing the EE time check...", e);
            }
        }
    }

    public ILaunch getThisLaunch() {
        return thisLaunch;
    }

    public void setThisLaunch(ILaunch thisLaunch) {
        this.thisLaunch = thisLaunch;
    }

    /**
     * Blocks the calling thread until the warning is dismissed; launch then continues with a
     * standard Java debug session.
     */
    public static void showDebuggerInCommunityWarning() {
        WidgetUtils.getDisplay().syncExec(new Runnable() {

            public void run() {
                MessageDialog.openWarning(WidgetUtils.getShell(), "Can not run a Mule debug session",
                        "Mule Debugger is only supported for Enterprise runtimes.\nA standard Java debugging session will be started.");
            }
        });
    }
}
