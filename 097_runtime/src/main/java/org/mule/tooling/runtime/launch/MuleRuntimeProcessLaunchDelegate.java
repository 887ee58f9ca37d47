/*
 * Launches Mule projects in an embedded Mule runtime from an Eclipse launch configuration, then
 * keeps track of that run until it ends. preLaunchCheck reads the project names, resolves the
 * server definition and turns the launch down on empty projects, invalid project models, an
 * incompatible Java version, an unresolved runtime mismatch or a busy debug port. launch then
 * checks connector versions and stops other running Mule launches, deploys the projects and starts
 * the runtime through a MuleController. It wraps the runtime's process for the console and may
 * attach the JDT debugger. Fields set in preLaunchCheck (muleProjectsHolder, serverDefinition) are
 * read without checks by launch, so preLaunchCheck must return true before launch is called. For
 * Enterprise runtimes the instance also listens for launch termination, so it can stop the
 * controller, a timer thread and the hot-deploy counter when its own launch ends.
 */
package org.mule.tooling.runtime.launch;

import static org.apache.commons.lang.StringUtils.EMPTY;
import static org.mule.tooling.core.model.MuleProjectKind.APPLICATION;
import static org.mule.tooling.core.model.MuleProjectKind.DOMAIN;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.ILaunchesListener;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.debug.core.model.RuntimeProcess;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.internal.core.StreamsProxy;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchGroup;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.launching.JavaSourceLookupDirector;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMConnector;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.deployer.DefaultPackagingRequest;
import org.mule.tooling.core.deployer.DeploymentHelper;
import org.mule.tooling.core.deployer.DeploymentStrategy;
import org.mule.tooling.core.deployer.MuleLocator;
import org.mule.tooling.core.deployer.PackagingRequest;
import org.mule.tooling.core.impl.model.ExternalMuleDomainReference;
import org.mule.tooling.core.jvm.CompatibilityResult;
import org.mule.tooling.core.jvm.JdtJavaRuntimeResolver;
import org.mule.tooling.core.jvm.MuleRuntimeJavaCompatibilityComputer;
import org.mule.tooling.core.m2.dependency.MavenCoordinates;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomain;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.ProjectModelState;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.VMUtils;
import org.mule.tooling.runtime.MuleRuntimePlugin;
import org.mule.tooling.runtime.RuntimeStateChanged;
import org.mule.tooling.runtime.controller.IMuleInstance;
import org.mule.tooling.runtime.controller.MuleController;
import org.mule.tooling.runtime.controller.MuleControllerManager;
import org.mule.tooling.runtime.controller.MuleInstanceConfiguration;
import org.mule.tooling.runtime.events.IHotDeployEventHandler;
import org.mule.tooling.runtime.events.IMuleProjectsLaunchListener;
import org.mule.tooling.runtime.events.MuleRuntimeEventTypes;
import org.mule.tooling.ui.MessageDialogUtils;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.launchConfiguration.MuleLaunchConfigurationTab;
import org.mule.tooling.ui.launchConfiguration.extensible.ExtensibleLaunchConfigTab;
import org.mule.tooling.ui.launchConfiguration.extensible.LaunchConfigPartExtension;
import org.mule.tooling.ui.preferences.MuleStudioPreference;
import org.mule.tooling.ui.preferences.MuleStudioPreferencePage;
import org.mule.tooling.ui.preferences.MuleStudioPreferencePage.ActionDialogState;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.widgets.CoolMessageDialogWithToggle;
import org.mule.tooling.ui.widgets.util.QuestionDialog;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.tooling.utils.ObjectHolder;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;
import org.mule.tooling.utils.lang.StringUtilities;
import org.osgi.framework.Version;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Implements ILaunchesListener2 only to notice when its own launch terminates. It is registered as
 * a listener just by installEETimedCheck, and only launchesTerminated has a body.
 */
public class MuleRuntimeProcessLaunchDelegate extends LaunchConfigurationDelegate implements ILaunchesListener2 {

  /**
   * Mode string compared against the launch mode, both here and when choosing between the run and
   * debug analytics events.
   */
  private static final String DEBUG_MODE = "debug";

  private static final String NO_PROJECTS_SELECTED_TITLE = "No projects selected";
  private static final String NO_PROJECTS_SELECTED_MESSAGE = "The selected Run Configuration has no projects associated and cannot be ran. \n"
      + "You can edit the Run Configuration to associate projects with it.";
  private static final String INVALID_PROJECT_MODELS_TITLE = "Cannot run application";
  private static final String INCOMPATIBLE_JAVA_VERSION_TITLE = "Incompatible Java Version";
  private static final String INCOMPATIBLE_JAVA_VERSION_FIX_HINT = "Notice: this can be fixed by changing the Java runtime in the project's Build Path settings or the Run Configuration";
  private static final String INCOMPATIBLE_JAVA_VERSION_MSG = "{0} is compatible with {1}, but the current launch is configured with {2}.\n\n"
      + INCOMPATIBLE_JAVA_VERSION_FIX_HINT;

  /**
   * When this system property is present at all, preLaunchCheck treats a run-mode launch as a
   * debug launch for the port check. A busy debug port then blocks the launch even in run mode.
   */
  private static final String ENABLE_DEBUGGER_CONNECTION_ACTIONS = "studio.enableDebuggerConnectionActions";
  /**
   * Milliseconds that terminateLaunchSync waits for the terminated event of one launch before it
   * logs an error and moves on.
   */
  private static final int WAIT_FOR_TERMINATION_TIMEOUT = 5000;
  /**
   * Passed to installEETimedCheck. RuntimeCheckThread sleeps this many hours (12 h = 43,200,000
   * ms) before it terminates a launch that is still running.
   */
  private static final int MULE_EE_TIMEOUT = 12;//EE Runtime timeout in hours

  /**
   * Thread to check for the active running status for the EE server variant.
   * <p>
   * See {@link MuleRuntimeProcessLaunchDelegate#installEETimedCheck(ILaunch, int)}
   */
  private RuntimeCheckThread eeRuntimeCheck;

  /**
   * Launch handled by the latest doLaunch. runPreLaunchActions sets it before getVMArguments hands
   * it to the argument providers and before launchesTerminated compares incoming launches against
   * it.
   */
  private ILaunch thisLaunch;

  private static final int COOL_NUMBER = 1279;// used for extra buttons for the dialog.

  /**
   * The three button ids 1279, 1280 and 1281 are what CoolMessageDialogWithToggle.open returns for
   * the extra buttons. solveRuntimeMismatch and doShowEmptyProjectsErrorDialog switch on them, so
   * they must stay distinct.
   */
  private static final int EDIT_LAUNCH_CONFIG = COOL_NUMBER;
  private static final int CANCEL_LAUNCH = 1280;
  private static final int CONTINUE_LAUNCH = 1281;
  /**
   * Number of socket-attach attempts in doLaunch. With REATTEMPT_SLEEP_TIME of 500 ms the pauses
   * add up to at most 20 × 0.5 s = 10 s, on top of the time each connect call takes.
   */
  private static final int MAX_CONNECTION_ATTEMPTS = 20;
  private static final int REATTEMPT_SLEEP_TIME = 500;
  /**
   * Limit for retryLaunch. doLaunch relaunches after a failure while the counter is at most 3 and
   * increments it each time. performLegacyDeployment shows the deploy-failure window and resets
   * the counter once it is above 3.
   */
  private static final int RETRY_LAUNCH = 3;
  /**
   * Replaced on every initializeMuleProject call, and null until the first one. Later steps always
   * read it through getMuleProjectsHolder, except getProjectsForProblemSearch and doLaunch, which
   * use the field directly.
   */
  private MuleProjectLaunchHolder muleProjectsHolder;
  /**
   * Both the Java compatibility check in preLaunchCheck and the JAVA_HOME choice in doLaunch ask
   * this helper for the VM install, so the version that gets checked is the one that gets started.
   */
  private JavaRuntimeLaunchHelper javaRuntimeLaunchHelper = new JavaRuntimeLaunchHelper(new JdtJavaRuntimeResolver());
  /**
   * Set by preLaunchCheck, which returns false when no definition is found. launch, deployment,
   * analytics and the dialogs dereference it without a null check.
   */
  protected IServerDefinition serverDefinition;

  /**
   * Looked up in doLaunch by the runtime's installation path. launchesTerminated stops it when
   * this launch ends.
   */
  private MuleController controller;
  private int retryLaunch = 0;
  /**
   * Registered in runPostLaunchActions to count redeploy events into redeploys. launchesTerminated
   * unregisters it, reports a non-zero count to analytics and resets both.
   */
  private IHotDeployEventHandler hotDeploylistener;
  private int redeploys = 0;

  @Override
  public boolean preLaunchCheck(final ILaunchConfiguration configuration, final String mode, IProgressMonitor monitor)
      throws CoreException {
    // Stops early if the inherited check already refuses the launch.
    if (!super.preLaunchCheck(configuration, mode, monitor)) {
      return false;
    }

    // Must run before every later step, because they all read the project list it builds from the
    // configuration.
    initializeMuleProject(configuration);

    // An empty list opens the dialog asynchronously, so the check returns false right away and
    // does not wait for the user's choice.
    if (getMuleProjectsHolder().isEmpty()) {
      showEmptyProjectsErrorDialog(configuration, mode);
      return false;
    }

    // Any project whose model state is not VALID blocks the launch. All such projects are
    // collected so that one dialog names every one of them.
    List<IMuleProject> projectsWithInvalidModel = getMuleProjectsHolder().getAllLaunchProjects()
        .stream().filter(project -> project.getProjectModelState() != ProjectModelState.VALID).collect(Collectors.toList());
    if (!projectsWithInvalidModel.isEmpty()) {
      showInvalidProjectModelsErrorDialog(projectsWithInvalidModel);
      return false;
    }

    this.serverDefinition = RuntimeUtils.getServerDefinition(configuration);
    if (serverDefinition == null) {
      // No runtime configured: let the user edit the launch configuration.
      Display.getDefault().asyncExec(() -> editLaunchConfiguration(configuration, mode, Display.getCurrent().getActiveShell()));
      return false;
    }

    // check Java version compatibility
    List<IMuleProject> allLaunchProjects = getMuleProjectsHolder().getAllLaunchProjects();
    IVMInstall vmInstall = javaRuntimeLaunchHelper.getLaunchVMInstall(configuration, allLaunchProjects);
    CompatibilityResult compatibilityResult = checkJavaVersionCompatibility(javaRuntimeLaunchHelper.getVersion(vmInstall));
    // ifIncompatible runs the callback only in the incompatible case. Its boolean result drives
    // the early return, and the callback shows the compatibility description in an asynchronous
    // error dialog.
    boolean incompatible = compatibilityResult
        .ifIncompatible((compatibleRange, compatibilityDescription) -> showJavaVersionErrorDialog(configuration,
                                                                                                  compatibilityDescription,
                                                                                                  vmInstall));
    if (incompatible) {
      return false;
    }

    final boolean shouldWarnUserOfServerMismatch = new MuleStudioPreference().shouldWarnUserOfServerMismatch();
    final boolean thereIsRuntimeMismatch = isThereRuntimeMismatch(allLaunchProjects, serverDefinition);
    // The mismatch dialog appears only when the preference still asks for warnings and at least
    // one project's server definition differs from the configuration's.
    if (shouldWarnUserOfServerMismatch && thereIsRuntimeMismatch) {
      if (!solveRuntimeMismatch(configuration, mode)) {
        return false;
      }
    }

    // Covers the debug mode and the system-property override. The port is probed in every mode,
    // but only a debug launch is refused when it is busy.
    boolean isDebugMode = DEBUG_MODE.equals(mode) || System.getProperties().containsKey(ENABLE_DEBUGGER_CONNECTION_ACTIONS);
    boolean isPortAvailable = checkPortAvailable(configuration, isDebugMode);

    if (isDebugMode && !isPortAvailable) {
      return false;
    }
    return true;
  }

  /**
   * Builds a computer from the registered extensions on every call, then asks whether the given
   * Java version fits the server definition chosen in preLaunchCheck.
   */
  private CompatibilityResult checkJavaVersionCompatibility(Version configuredJavaVersion) {
    MuleRuntimeJavaCompatibilityComputer compatibilityComputer = MuleRuntimeJavaCompatibilityComputer.createReadingExtensions();
    return compatibilityComputer.isJavaVersionCompatible(serverDefinition, configuredJavaVersion);
  }

  protected MuleProjectLaunchHolder getMuleProjectsHolder() {
    return muleProjectsHolder;
  }

  /**
   * Reads the port from the "remote-debug-port" attribute, 6666 by default. Interruption and I/O
   * failures while probing become a CoreException with an ERROR status.
   */
  private boolean checkPortAvailable(ILaunchConfiguration configuration, boolean isDebugMode) throws CoreException {
    int port = configuration.getAttribute("remote-debug-port", 6666);

    try {
      return doCheckPortAvailable(port, isDebugMode);
    } catch (InterruptedException | IOException e) {
      throw new CoreException(new Status(IStatus.ERROR, "org.mule.tooling.runtime",
                                         "There was a problem trying to check if the debugger port was available", e));
    }
  }

  /**
   * Treats a port as free when a ServerSocket can bind to it, and closes the socket at once so the
   * runtime can take the port. It tries up to 5 times, 1 s apart. A port that stays busy therefore
   * costs about 5 s and returns false. A bind that succeeds leaves socket non-null, which ends the
   * loop.
   */
  private boolean doCheckPortAvailable(int port, boolean isDebugMode) throws InterruptedException, IOException {
    ServerSocket socket = null;
    int attempts = 5;
    boolean portAvailable = false;

    do {
      try {
        socket = new ServerSocket(port);
        portAvailable = true;
      } catch (Exception e) {
        attempts--;
        Thread.sleep(1000);
      } finally {
        if (socket != null) {
          socket.close();
        }
      }
    } while (socket == null && attempts > 0);

    // The error dialog is posted only for debug launches. In run mode a busy port is reported to
    // the caller silently.
    if (!portAvailable && isDebugMode) {
      notifyPortNotAvailable(port);
    }

    return portAvailable;
  }

  private void notifyPortNotAvailable(int port) {
    Display.getDefault()
        .asyncExec(() -> MessageDialog.openError(Display.getCurrent().getActiveShell(), "Mule Debugger",
                                                 MessageFormat.format("The local port {0} is not available. "
                                                     + "Please check if other processes are currently using that port, or change it in the Run Configuration settings.",
                                                                      String.valueOf(port))));
  }

  @Override
  public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
      throws CoreException {

    // A community runtime in debug mode only gets a warning, shown with syncExec, so the launch
    // waits until it is closed. The launch then goes on as a plain Java debug session.
    if (!serverDefinition.isEnterpriseRuntime() && mode.equals(DEBUG_MODE)) {
      showDebuggerInCommunityWarning();
    }

    // validate connector versions and conflicting launches
    Long startEventProcessing = System.currentTimeMillis();
    // Both checks are evaluated as separate statements. resolveConflictingLaunches can therefore
    // terminate other Mule launches even when the connector check has refused the launch.
    boolean areConnectorVersionsOk = checkConnectorVersionsOk();
    boolean conflictingLaunchesResolved = resolveConflictingLaunches(launch, serverDefinition);

    if (conflictingLaunchesResolved && areConnectorVersionsOk) {
      UiUtils.showConsoleView();
      // Returns the launch when deployment and start succeed. Otherwise it returns null after
      // removing the launch from the manager.
      ILaunch correctLaunch = performLegacyDeployment(launch, configuration, mode, monitor);
      long endEventProcessing = System.currentTimeMillis();
      // Measured from before the checks, so the reported duration includes time the user spent in
      // any dialog on the way.
      Long duration = endEventProcessing - startEventProcessing;
      // Reports only the first project of the list. get(0) relies on preLaunchCheck having refused
      // an empty project list.
      trackRunProject(mode, getMuleProjectsHolder().getAllLaunchProjects().get(0),
                      CoreUtils.getLoginManager().retrieveActiveAuthUser(), duration, correctLaunch != null);

      if (correctLaunch != null) {
        // Listeners hear about the launch only after a successful start. They receive the launch,
        // the server definition and the full project list.
        MuleRuntimePlugin.getDefault().getEventBus()
            .fireEvent(new IEvent<IMuleProjectsLaunchListener>() {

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
      // A launch that was refused by either check is taken out of the launch manager, so no empty
      // launch stays registered.
      getLaunchManager().removeLaunch(launch);
    }
  }

  /**
   * Builds one analytics record, a debug event carrying the debugger version or a run event
   * otherwise. Organization fields are empty strings when no user is logged in. The extension
   * version is the declared dependency's version, or empty when the project does not declare that
   * extension.
   */
  private void trackRunProject(String mode, IMuleProject muleProject, final AuthUser currentUser, Long duration,
                               boolean successful) {
    final AnalyticsRecordsFactory single;
    if (DEBUG_MODE.equals(mode)) {
      single = AnalyticsRecordsFactory.single(Events.DEBUG_MULE_APPLICATION);
      single.addMetadata("debuggerVersion", serverDefinition.getDebuggerVersion());
    } else {
      single = AnalyticsRecordsFactory.single(Events.RUN_MULE_APPLICATION);
    }
    Optional<MavenDependency> dep = MavenUtils.findProjectDeclaredExtension(muleProject, "org.mule.modules", "mule-asynckit-module");

    single.addMetadata("organizationId", currentUser != null ? currentUser.getOrganization().getId() : EMPTY)
        .addMetadata("rootOrgName", currentUser != null ? currentUser.getOrganization().getName() : EMPTY)
        .addMetadata("jdkVersion", VMUtils.getJreVersion(muleProject.getJavaProject()).orElse(EMPTY))
        .addMetadata("duration", duration.toString())
        .addMetadata("runtimeVersion", serverDefinition.getLabel())
        .addMetadata("successful", Boolean.toString(successful))
        .addMetadata("isHotDeploy", Boolean.FALSE.toString())
        .addMetadata("apikitExtensionVersion",
                     dep.map(MavenCoordinates::getVersion).orElse(EMPTY))
        .track();
  }

  /**
   * Records how many hot deploys happened during one launch, plus the debugger version for debug
   * launches and the runtime label.
   */
  private void trackHotdeploys(String mode, int redeploys) {
    final AnalyticsRecordsFactory single = AnalyticsRecordsFactory.single(Events.HOTDEPLOY_MULE_APPLICATION)
        .addMetadata("hotdeploysCount", Integer.toString(redeploys));
    if (DEBUG_MODE.equals(mode)) {
      single.addMetadata("debuggerVersion", serverDefinition.getDebuggerVersion());
    }
    single.addMetadata("runtimeVersion", serverDefinition.getLabel()).track();
  }

  /**
   * Uses syncExec because the answer decides the result. ObjectHolder carries the choice out of
   * the lambda and starts at false, so Edit, Cancel or closing the dialog all return false. Only
   * "Continue with launch" returns true. A ticked toggle stores NEVER for the mismatch warning,
   * whichever button was pressed.
   */
  private boolean solveRuntimeMismatch(final ILaunchConfiguration configuration, final String mode) {
    final ObjectHolder<Boolean> retVal = new ObjectHolder<>(false);

    Display.getDefault().syncExec(() -> {
      String[] dialogButtonLabels = {"Edit configuration...", "Cancel", "Continue with launch"};
      int[] dialogButtonIds = {EDIT_LAUNCH_CONFIG, CANCEL_LAUNCH, CONTINUE_LAUNCH};

      Shell activeShell = Display.getDefault().getActiveShell();
      CoolMessageDialogWithToggle mismatchRuntimeDialog = new CoolMessageDialogWithToggle(activeShell,
                                                                                          "Mule Runtime version mismatch",
                                                                                          null,
                                                                                          "There is a Mule runtime version mismatch between the projects configuration and the launch configuration.\n\nWhat do you want to do?",
                                                                                          MessageDialog.QUESTION, dialogButtonLabels,
                                                                                          dialogButtonIds, 3,
                                                                                          "Don't ask me again", false);

      switch (mismatchRuntimeDialog.open()) {
        case EDIT_LAUNCH_CONFIG:
          editLaunchConfiguration(configuration, mode, activeShell);
          break;

        case CONTINUE_LAUNCH:
          retVal.set(true);
          break;
        default:
          break;
      }
      if (mismatchRuntimeDialog.getToggleState()) {
        IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();
        preferenceStore.setValue("warn_server_mismatch_at_launch",
                                 MuleStudioPreferencePage.ActionDialogState.NEVER.name());
      }
    });
    return retVal.get();
  }

  /**
   * Opens the launch configuration dialog on this configuration, inside the launch group that
   * matches the mode, such as the Run or Debug group.
   */
  private void editLaunchConfiguration(ILaunchConfiguration configuration, final String mode, Shell activeShell) {
    ILaunchGroup launchGroup = DebugUITools.getLaunchGroup(configuration, mode);
    DebugUITools.openLaunchConfigurationDialog(activeShell, configuration, launchGroup.getIdentifier(), null);
  }

  /**
   * Compares server definitions by identity. A mismatch is any project whose definition is not the
   * very same object as the configuration's, and the loop stops at the first one.
   */
  private boolean isThereRuntimeMismatch(List<IMuleProject> allLaunchProjects, IServerDefinition launchConfigServerDefinition) {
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
   * The base class searches the projects returned here for problem markers before launching.
   * isLaunchProblem decides which of those markers count.
   */
  @Override
  protected IProject[] getProjectsForProblemSearch(ILaunchConfiguration configuration, String mode) throws CoreException {
    return muleProjectsHolder.getAllLaunchProjects().stream().map(muleProject -> muleProject.getProject()).toArray(i -> new IProject[i]);
  }

  /**
   * Reads the "mule-project-names" list attribute, which is empty when missing, and builds a fresh
   * holder from a copy of it. Any holder from an earlier check is dropped.
   */
  protected void initializeMuleProject(ILaunchConfiguration configuration) throws CoreException {
    List<String> projectNames = new ArrayList<String>();
    List<String> muleProjectNames = configuration.getAttribute("mule-project-names", new ArrayList());
    projectNames.addAll(muleProjectNames);
    muleProjectsHolder = new MuleProjectLaunchHolder(projectNames);
  }

  /**
   * Deploys with a clean workspace directory (clean = true) and not to the agent. Pre-launch
   * actions, the runtime start and post-launch actions run only when every deployment succeeded.
   * Post-launch actions run even when the start failed. Any failure removes the launch and returns
   * null.
   */
  private ILaunch performLegacyDeployment(ILaunch launch, ILaunchConfiguration configuration, String mode,
                                          IProgressMonitor monitor)
      throws CoreException {
    boolean deploymentSuccessful = deployProjects(configuration, false, true);
    boolean launchOk = true;
    if (deploymentSuccessful) {
      runPreLaunchActions(configuration, launch);
      launchOk = doLaunch(configuration, mode, launch, monitor);
      runPostLaunchActions(configuration);
    }
    if (deploymentSuccessful && launchOk) {
      return launch;
    } else {
      getLaunchManager().removeLaunch(launch);
      // Shows the failure window only after the retry counter has gone past RETRY_LAUNCH, then
      // resets it so a later launch gets its retries again.
      if (retryLaunch > RETRY_LAUNCH) {
        openDeploymentErrorWindow();
        retryLaunch = 0;
      }
      return null;
    }
  }

  public void openDeploymentErrorWindow() {
    Display.getDefault()
        .asyncExec(() -> MessageDialogUtils.openErrorWithLinkToLogView(WidgetUtils.getMainWindowShell(),
                                                                       "Deploy fail",
                                                                       "An error occurred trying to deploy the application."));
  }

  /**
   * Runs each extension's post-launch hook, then registers a fresh listener that counts every
   * redeployed project in redeploys for the hot-deploy analytics.
   */
  private void runPostLaunchActions(ILaunchConfiguration configuration) throws CoreException {
    final ExtensibleLaunchConfigTab muleConfigurationLaunchTab = getLaunchConfigTab(configuration);
    List<LaunchConfigPartExtension> launchConfigExtensions = muleConfigurationLaunchTab.getExtensions();
    for (LaunchConfigPartExtension launchConfigPartExtension : launchConfigExtensions) {
      launchConfigPartExtension.runPostLaunchConfigActions(configuration);
    }
    final EventBus eventBus = MuleCorePlugin.getEventBus();
    hotDeploylistener = new IHotDeployEventHandler() {

      @Override
      public void onRedeployedMuleApp(IMuleProject redeployedMuleProject) {
        redeploys++;
      }
    };
    eventBus.registerListener(MuleRuntimeEventTypes.ON_MULE_PROJECT_REDEPLOYED, hotDeploylistener);
  }

  /**
   * Marks the launch as a Mule launch, runs each extension's pre-launch hook, records the launch,
   * starts the EE timer and stores the server id on the launch. The launch is recorded before the
   * timer starts, because launchesTerminated relies on it to recognise this launch.
   */
  private void runPreLaunchActions(ILaunchConfiguration configuration, ILaunch launch) throws CoreException {
    launch.setAttribute("mule-launch", "true");
    final ExtensibleLaunchConfigTab muleConfigurationLaunchTab = getLaunchConfigTab(configuration);
    List<LaunchConfigPartExtension> launchConfigExtensions = muleConfigurationLaunchTab.getExtensions();
    for (LaunchConfigPartExtension launchConfigPartExtension : launchConfigExtensions) {
      launchConfigPartExtension.runPreLaunchConfigActions(configuration);
    }
    setThisLaunch(launch);
    installEETimedCheck(launch, MULE_EE_TIMEOUT);
    launch.setAttribute("launch_mule_server_version", serverDefinition.getId());
  }

  /**
   * Creates a new tab each call just to reach its extensions. The configuration argument is not
   * used.
   */
  private ExtensibleLaunchConfigTab getLaunchConfigTab(ILaunchConfiguration configuration) throws CoreException {
    return new MuleLaunchConfigurationTab();
  }

  /**
   * Starts the runtime and wires it into the launch. It returns false on cancellation at any of
   * three checkpoints, or on any Throwable, which is logged and may trigger a relaunch. It returns
   * true otherwise, even when the debugger could not attach.
   */
  public boolean doLaunch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
      throws CoreException {

    if (monitor == null) {
      monitor = new NullProgressMonitor();
    }

    if (monitor.isCanceled()) {
      return false;
    }

    try {

      monitor.subTask("Starting mule instance...");

      // Both argument strings are split on whitespace through splitStringRespectingQuotes before
      // they reach the instance configuration. The VM arguments already include library path and
      // provider additions from getVMArguments.
      final List<String> vmArguments = StringUtilities.splitStringRespectingQuotes(getVMArguments(configuration), "\\s");
      final List<String> programArguments = StringUtilities.splitStringRespectingQuotes(getProgramArguments(configuration), "\\s");

      IVMInstall launchVmInstall = javaRuntimeLaunchHelper.getLaunchVMInstall(configuration,
                                                                              muleProjectsHolder.getAllLaunchProjects());
      // JAVA_HOME is the install location of the resolved VM. It falls back to the IDE's own
      // java.home when no VM install or no location is found.
      final String javaHome = Optional.ofNullable(launchVmInstall)
          .flatMap(vmInstall -> Optional.ofNullable(vmInstall.getInstallLocation())).map(File::getAbsolutePath)
          .orElseGet(() -> System.getProperty("java.home"));

      Map<String, String> environmentVariables = getEnvironment(configuration);
      // Put last, so this JAVA_HOME replaces any value that came from the configuration or the
      // native environment.
      environmentVariables.put("JAVA_HOME", javaHome);

      // Stricter than in preLaunchCheck: the mode must be debug and the JDT
      // "java.debugger.enabled" preference must be on. The system-property override has no effect
      // here.
      boolean isDebugMode = DEBUG_MODE.equals(mode) && DebugUITools.getPreferenceStore().getBoolean("java.debugger.enabled");
      final Path mulePath = Paths.get(MuleLocator.create(serverDefinition).getInstallationDirectoryRootPath());
      controller = MuleControllerManager.getInstance().get(mulePath);

      final MuleInstanceConfiguration instanceConfiguration =
          MuleInstanceConfiguration.newBuilder().withJavaHome(javaHome)
              .withVMArguments(vmArguments)
              .withProgramArguments(programArguments)
              .withEnvironmentVariables(environmentVariables)
              .withDebugMode(isDebugMode).withSuspendOnDebug(true).withCrashReport(serverDefinition.getLabel(),
                                                                                   serverDefinition.getDebuggerVersion())
              .withDebugPort(Integer
                  .parseInt(System.getProperty("mule.tooling.debugPort", Integer.toString(-1))))
              .build();

      IMuleInstance instance = controller.start(instanceConfiguration);

      // Saves the agent port and token of the started instance into the stored configuration, so
      // both can be read back from it later.
      ILaunchConfigurationWorkingCopy launchConfigurationWorkingCopy = configuration.getWorkingCopy();
      launchConfigurationWorkingCopy.setAttribute("mule-agent-port", String.valueOf(instance.getAgentPort()));
      launchConfigurationWorkingCopy.setAttribute("mule-agent-token-auth", String.valueOf(instanceConfiguration.getAgentToken()));
      launchConfigurationWorkingCopy.doSave();

      Process process = instance.getProcess();

      Map<String, String> attrs = new HashMap<>();
      attrs.put(IProcess.ATTR_PROCESS_TYPE, IJavaLaunchConfigurationConstants.ID_JAVA_PROCESS_TYPE);
      // Typed as a Java process. On terminate it first kills the streams proxy, when that proxy is
      // a StreamsProxy and the process is still alive, and then runs the default termination.
      RuntimeProcess runtimeProcess = new RuntimeProcess(launch, process, serverDefinition.getLabel(), attrs) {

        @Override
        public void terminate() throws DebugException {
          if (!isTerminated() && getStreamsProxy() instanceof StreamsProxy) {
            ((StreamsProxy) getStreamsProxy()).kill();
          }
          super.terminate();
        }
      };
      // Adding the process to the launch is what connects its output to the console and lets the
      // process show up under the launch.
      launch.addProcess(runtimeProcess);

      if (monitor.isCanceled()) {
        return false;
      }

      monitor.worked(1);
      // Installs a Java source locator only when the launch has none, between the two progress
      // ticks.
      setDefaultSourceLocator(launch, configuration);
      monitor.worked(1);

      // Attaches through JDT's socket-attach connector to localhost on the instance's debug port,
      // with a 20000 ms connect timeout. It saves ATTR_ALLOW_TERMINATE as true first, when it was
      // not already set. Each CoreException counts as a failed attempt and is followed by a 500 ms
      // pause. Other exceptions, including an empty debug-port Optional, leave the loop for the
      // catch-all.
      if (instance.isDebugMode()) {
        boolean connected = false;
        int attempts = 0;

        while (!connected && attempts < MAX_CONNECTION_ATTEMPTS) {
          try {
            IVMConnector connector = JavaRuntime.getVMConnector("org.eclipse.jdt.launching.socketAttachConnector");
            Map<String, String> argMap = configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_CONNECT_MAP, new HashMap());
            argMap.put("hostname", "localhost");
            argMap.put("port", String.valueOf(instance.getDebugPort().get()));
            argMap.put("timeout", "20000");

            if (!configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_ALLOW_TERMINATE, false)) {
              ILaunchConfigurationWorkingCopy workingCopy = configuration.getWorkingCopy();
              workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_ALLOW_TERMINATE, true);
              workingCopy.doSave();
            }
            connector.connect(argMap, monitor, launch);

            connected = true;
          } catch (CoreException connectException) {
            try {
              attempts++;
              Thread.sleep(REATTEMPT_SLEEP_TIME);
            } catch (InterruptedException interruptedException) {
              //Ignored
            }
          }
        }

        // After MAX_CONNECTION_ATTEMPTS failures the error is only logged. The launch still counts
        // as started and doLaunch returns true.
        if (!connected) {
          MuleCorePlugin.logError("Could not connect java debugger to the mule instance",
                                  new RuntimeException("Java debugger could not be connected to mule server instance"));
        }
      }

      // A cancellation at this point disconnects each debug target that allows it and reports
      // failure. The runtime process itself is not terminated here.
      if (monitor.isCanceled()) {
        for (IDebugTarget target : launch.getDebugTargets()) {
          if (target.canDisconnect()) {
            target.disconnect();
          }
        }
        return false;
      }
      // A successful start resets the retry counter so later failures get the full number of
      // retries.
      retryLaunch = 0;

    } catch (Throwable t) {
      MuleRuntimePlugin.getDefault().getLog()
          .log(new Status(IStatus.ERROR, "org.mule.tooling.runtime", "Error while starting mule", t));
      // Relaunches the same configuration while the counter is at most 3, incrementing it first.
      // Four consecutive failures take the counter from 0 to 4.
      if (retryLaunch <= RETRY_LAUNCH) {
        retryLaunch++;
        retryLaunchConfiguration(configuration, mode);
      }
      // When the EE timer thread is running, this instance stops listening for terminations and
      // stops the thread. launchesTerminated then no longer acts for this failed launch.
      if (eeRuntimeCheck != null && eeRuntimeCheck.isAlive()) {
        DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(this);
        eeRuntimeCheck.remove();
      }

      return false;
    } finally {
      monitor.done();
    }
    return true;
  }

  /**
   * Starts the configuration again in the same mode through the debug UI, using a working copy. A
   * CoreException from that call is only printed.
   */
  private void retryLaunchConfiguration(ILaunchConfiguration configuration, String mode) {
    try {
      DebugUITools.launch(configuration.getWorkingCopy(), mode);
    } catch (CoreException coreException) {
      coreException.printStackTrace();
    }
  }

  /**
   * Returns the environment specified by this configuration.
   *
   * @return the environment specified by this configuration or an empty map if none
   * @throws CoreException if unable to access the associated attribute
   */
  private Map<String, String> getEnvironment(ILaunchConfiguration configuration) throws CoreException {
    Map<String, String> environmentVariables = configuration.getAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, (Map) null);
    if (environmentVariables == null)
      return new HashMap<>();

    Map<String, String> env = new HashMap<>();
    // When appending, the native environment is copied in with its original key casing, and user
    // variables are laid over it.
    boolean append = configuration.getAttribute(ILaunchManager.ATTR_APPEND_ENVIRONMENT_VARIABLES, true);
    if (append)
      env.putAll(DebugPlugin.getDefault().getLaunchManager().getNativeEnvironmentCasePreserved());

    // On Windows, variable names are case insensitive, so match existing
    // entries regardless of casing.
    boolean win32 = Platform.getOS().equals(Platform.OS_WIN32);

    // The user-specified env var name
    String key = null;
    // The user-specified value for this env var
    String value = null;
    // The native env entry equivalent to the user-specified value
    Object nativeValue = null;
    String nativeKey = null;

    // Each user value goes through string variable substitution first. A null value is kept as
    // null.
    for (Map.Entry<String, String> entrySet : environmentVariables.entrySet()) {
      key = entrySet.getKey();
      value = entrySet.getValue();

      if (value != null) {
        value = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(value);
      }

      boolean added = false;
      // if Win32, check for case variants
      if (win32) {
        nativeValue = env.get(key);
        if (nativeValue == null) {
          // iterate entries to check for a case variant
          for (Map.Entry<String, String> nativeEntrySet : env.entrySet()) {
            nativeKey = nativeEntrySet.getKey();
            if (nativeKey.equalsIgnoreCase(key)) {
              nativeEntrySet.setValue(value);
              added = true;
              break;
            }
          }
        } else {
          env.put(key, value);
        }
      }
      if (!added) {
        env.put(key, value);
      }

    }

    return env;
  }

  /**
   * Posted asynchronously, so preLaunchCheck can return false without waiting for the dialog to
   * close.
   */
  private void showJavaVersionErrorDialog(ILaunchConfiguration configuration, String compatibilityDescription,
                                          IVMInstall configuredVmInstall) {
    Display.getDefault().asyncExec(() -> doShowJavaVersionErrorDialog(configuration, compatibilityDescription, configuredVmInstall));
  }

  private void showInvalidProjectModelsErrorDialog(List<IMuleProject> projectsWithInvalidModel) {
    Display.getDefault().asyncExec(() -> doShowInvalidProjectModelsErrorDialog(projectsWithInvalidModel));
  }

  /**
   * Picks singular or plural wording from the count and joins the project names with ", ". Two
   * projects A and B end the message with "Offending projects: A, B".
   */
  private void doShowInvalidProjectModelsErrorDialog(List<IMuleProject> projectsWithInvalidModel) {
    boolean multipleProjects = projectsWithInvalidModel.size() > 1;
    StringBuilder messageBuilder = new StringBuilder()
        .append(multipleProjects
            ? "The following projects have an invalid pom.xml file. Please correct the issues before proceeding."
            : "The current project has an invalid pom.xml file. Please correct the issues before proceeding.")
        .append(System.lineSeparator())
        .append("Offending project" + (multipleProjects ? "s" : "") + ": ");

    String projectNames = projectsWithInvalidModel.stream().map(IMuleProject::getName).collect(Collectors.joining(", "));
    messageBuilder.append(projectNames);

    MessageDialog.openError(Display.getDefault().getActiveShell(), INVALID_PROJECT_MODELS_TITLE,

                            messageBuilder.toString());
  }

  /**
   * Wraps the dialog in a Runnable posted to the UI thread, so the check returns without blocking.
   * Subclasses may replace it.
   */
  protected void showEmptyProjectsErrorDialog(final ILaunchConfiguration configuration, final String mode) {
    Display.getDefault().asyncExec(new Runnable() {

      @Override
      public void run() {
        doShowEmptyProjectsErrorDialog(configuration, mode);
      }
    });
  }

  /**
   * Hides the toggle, so nothing is stored. Only the Edit button opens the launch configuration
   * dialog; Cancel or closing the dialog does nothing more.
   */
  private void doShowEmptyProjectsErrorDialog(final ILaunchConfiguration configuration, final String mode) {
    String[] dialogButtonLabels = {"Edit configuration...", "Cancel launch"};
    int[] dialogButtonIds = {EDIT_LAUNCH_CONFIG, CANCEL_LAUNCH};

    Shell activeShell = Display.getDefault().getActiveShell();
    CoolMessageDialogWithToggle emptyProjectsDialog = new CoolMessageDialogWithToggle(activeShell,
                                                                                      getNoProjectsSelectedTitle(),
                                                                                      null,
                                                                                      getNoProjectsSelectedMessage(),
                                                                                      MessageDialog.QUESTION, dialogButtonLabels,
                                                                                      dialogButtonIds, 3, "Don't ask me again",
                                                                                      false);
    emptyProjectsDialog.hideToggle();
    if (emptyProjectsDialog.open() == EDIT_LAUNCH_CONFIG) {
      ILaunchGroup launchGroup = DebugUITools.getLaunchGroup(configuration, mode);
      DebugUITools.openLaunchConfigurationDialog(activeShell, configuration, launchGroup.getIdentifier(), null);
    }
  }

  /**
   * Names the project when exactly one is launched, and the configuration otherwise. The format
   * fills in the runtime label, the compatible range description and the configured VM's name in
   * that order.
   */
  private void doShowJavaVersionErrorDialog(ILaunchConfiguration configuration, String compatibilityDescription,
                                            IVMInstall configuredVmInstall) {
    List<IMuleProject> allLaunchProjects = getMuleProjectsHolder().getAllLaunchProjects();
    String message;

    if (allLaunchProjects.size() == 1) {
      message = "Cannot launch project " + allLaunchProjects.get(0).getName() + ". ";
    } else {
      message = "Cannot launch projects configured in " + configuration.getName() + " launch. ";
    }
    message += MessageFormat.format(INCOMPATIBLE_JAVA_VERSION_MSG,
                                    serverDefinition.getLabel(), compatibilityDescription, configuredVmInstall.getName());

    MessageDialog.openError(Display.getDefault().getActiveShell(),
                            INCOMPATIBLE_JAVA_VERSION_TITLE,
                            message);
  }

  /**
   * Protected so subclasses can replace the text of the empty-projects dialog.
   */
  protected String getNoProjectsSelectedMessage() {
    return NO_PROJECTS_SELECTED_MESSAGE;
  }

  protected String getNoProjectsSelectedTitle() {
    return NO_PROJECTS_SELECTED_TITLE;
  }

  /**
   * With clean set, the Mule workspace directory is prepared first, and an IOException becomes a
   * CoreException. The loop uses &=, so every request is still deployed after a failure, and any
   * single failure makes the result false.
   */
  private boolean deployProjects(ILaunchConfiguration configuration, boolean deployInAgent, boolean clean) throws CoreException {
    if (clean) {
      try {
        DeploymentHelper.prepareMuleWorkspaceDirectory(serverDefinition);
      } catch (IOException e) {
        throw new CoreException(MuleRuntimePlugin.createStatus(IStatus.ERROR,
                                                               "There was a problem preparing the workspace for deployment", e));
      }
    }

    boolean result = true;

    Collection<PackagingRequest> efectiveLaunchProjects = getEffectiveProjectsToLaunch(getMuleProjectsHolder(), configuration);
    for (PackagingRequest request : efectiveLaunchProjects) {
      DeploymentStrategy deploymentStrategy = getDeploymentStrategy(configuration, request, deployInAgent, clean);
      result &= deploymentStrategy.deployToEmbeddedInstance(request);
    }
    return result;
  }

  /**
   * Requests are collected in a HashSet, so requests that are equal under their equals method are
   * deployed only once. This matters when several applications name the same domain.
   */
  protected Collection<PackagingRequest> getEffectiveProjectsToLaunch(MuleProjectLaunchHolder muleProjectsHolder,
                                                                      ILaunchConfiguration configuration) {

    Collection<PackagingRequest> requests = new HashSet<>();
    List<IMuleProject> effectiveLaunchProjects = muleProjectsHolder.getEffectiveLaunchProjects();
    for (IMuleProject iMuleProject : effectiveLaunchProjects) {
      addRequest(iMuleProject, requests, configuration);
    }
    return requests;
  }

  /**
   * A domain project gets one request. An application gets its own request, plus one for a domain
   * it names that is not the default: a request for the project of a workspace domain, or a
   * request with no project for an external domain, carrying that domain's artifact file as an
   * option. Other project kinds add nothing.
   */
  private void addRequest(IMuleProject iMuleProject, Collection<PackagingRequest> requests, ILaunchConfiguration configuration) {
    if (DOMAIN.classifies(iMuleProject)) {
      PackagingRequest request = DefaultPackagingRequest.create(iMuleProject, false);
      requests.add(new LaunchConfigurationPackagingRequest(request, configuration));
    } else if (APPLICATION.classifies(iMuleProject)) {
      IMuleApplicationProject muleAppProject = APPLICATION.adapt(iMuleProject);
      PackagingRequest request = DefaultPackagingRequest.create(iMuleProject, false);
      requests.add(new LaunchConfigurationPackagingRequest(request, configuration));

      if (!muleAppProject.hasDefaultDomain() && muleAppProject.getDomain() != null) {
        IMuleDomain domain = muleAppProject.getDomain();
        if (domain instanceof IMuleDomainProject) {
          PackagingRequest domainRequest = DefaultPackagingRequest.create((IMuleDomainProject) domain, false);
          requests.add(new LaunchConfigurationPackagingRequest(domainRequest, configuration));
        } else if (domain instanceof ExternalMuleDomainReference) {

          requests
              .add(new LaunchConfigurationPackagingRequest(new DefaultPackagingRequest.Builder(null).withOption("maven.export.artifact_file",
                                                                                                                ((ExternalMuleDomainReference) domain)
                                                                                                                    .getArtifactFile())
                  .build(),
                                                           configuration));
        }
      }
    }
  }

  /**
   * Chooses the strategy from the request's project alone. The agent and first-launch flags are
   * not used in this class.
   */
  protected DeploymentStrategy getDeploymentStrategy(ILaunchConfiguration configuration, PackagingRequest request,
                                                     boolean deployInAgent, boolean firstLaunch) {
    IMuleProject muleProject = request.getProject();
    DeploymentStrategy deploymentStrategy = CoreUtils.getDeploymentStrategy(muleProject);
    return deploymentStrategy;
  }

  /**
   * When another unterminated Mule launch exists, the preference or the user decides. A yes
   * flushes the preferences and then terminates all other Mule launches. A BackingStoreException
   * from the flush is logged, the other launches are left running, and true is still returned.
   */
  protected boolean resolveConflictingLaunches(ILaunch currentLaunch, IServerDefinition serverDefinition) {
    boolean run = true;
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
   * A PROMPT state asks the user. Otherwise ALWAYS means stop the running instance and go on, and
   * any other state refuses the launch.
   */
  private boolean shouldStopRunningInstance(ILaunch currentLaunch) {
    boolean run;
    IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();
    ActionDialogState runServerState =
        ActionDialogState.fromPreference(preferenceStore, "server_already_running_inform");
    if (runServerState.prompt()) {
      run = promptStopRunningInstance(currentLaunch, preferenceStore);
    } else {
      run = runServerState.isAlways();
    }
    return run;
  }

  /**
   * A ticked toggle stores the answer as ALWAYS or NEVER. An unticked toggle stores PROMPT again.
   * The value only reaches the backing store through the flush in resolveConflictingLaunches.
   */
  private boolean promptStopRunningInstance(ILaunch currentLaunch, IPreferenceStore preferenceStore) {
    boolean run;
    QuestionDialog dialog =
        QuestionDialog.show("Mule Runtime",
                            MessageFormat
                                .format(
                                        "You are already running an instance of the embedded Mule runtime.\n\nDo you want to stop the running application and start {0}?",
                                        currentLaunch.getLaunchConfiguration().getName()),
                            "Do not show this message again.", null, null);
    run = dialog.getStatus();
    if (dialog.getToggleState()) {
      preferenceStore.setValue("server_already_running_inform",
                               run ? ActionDialogState.ALWAYS.name() : ActionDialogState.NEVER.name());
    } else {
      preferenceStore.setValue("server_already_running_inform", ActionDialogState.PROMPT.name());
    }
    return run;
  }

  /**
   * Counts only launches other than the current one that have not terminated and that RuntimeUtils
   * recognises as Mule launches.
   */
  public boolean isAnotherMuleLaunchAlreadyRunning(ILaunch currentLaunch) {
    ILaunch[] launches = getLaunchManager().getLaunches();
    for (ILaunch launch : launches) {
      if (currentLaunch != launch && !launch.isTerminated() && RuntimeUtils.isMuleLaunch(launch)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Terminates the other launches one at a time, each waiting for its own termination. A failure
   * on one is logged and the rest are still terminated.
   */
  protected void removeAllMuleLaunchesBut(ILaunch currentLaunch) {
    List<ILaunch> muleLaunches = RuntimeUtils.getMuleLaunches();
    muleLaunches.remove(currentLaunch);
    ILaunch[] launchesToTerminate = muleLaunches.toArray(new ILaunch[0]);
    for (ILaunch launch : launchesToTerminate) {
      try {
        terminateLaunchSync(launch);
      } catch (DebugException e) {
        MuleCorePlugin.logError("Error when trying to terminate " + launch, e);
      }
    }
  }

  /**
   * The semaphore starts with no permits, and the listener releases one when this launch appears
   * in a terminated batch. The listener is added before terminate, so a termination that completes
   * at once is not missed. A timeout or an interruption leaves terminatedSuccessfully false, and
   * an error is logged.
   */
  protected void terminateLaunchSync(final ILaunch launch) throws DebugException {
    final Semaphore lock = new Semaphore(0);
    ILaunchesListener listener = new LaunchesListenerAdapter() {

      @Override
      public void launchesTerminated(ILaunch[] launches) {
        for (ILaunch candidate : launches) {
          if (launch == candidate) {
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

  /**
   * Flags each module whose minimum version, encoded by getVersionNumber, is above the server's
   * version number. For example a minimum of "3.5.1" becomes 351. Without offenders the launch
   * goes on. Otherwise a PROMPT state asks the user, ALWAYS allows the launch and any other state
   * refuses it.
   */
  private boolean checkConnectorVersionsOk() {
    boolean retVal = true;
    List<ExternalContributionMuleModule> offendingElements = new ArrayList<>();
    List<ExternalContributionMuleModule> externalContributionModulesInProject = getExternalContributionsFromProject();

    int serverVersion = serverDefinition.getVersionNumber();
    for (ExternalContributionMuleModule externalContributionMuleModule : externalContributionModulesInProject) {
      if (getVersionNumber(externalContributionMuleModule.getMinimumVersion()) > serverVersion) {
        offendingElements.add(externalContributionMuleModule);
      }
    }
    if (!offendingElements.isEmpty()) {
      boolean run = false;
      IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();
      ActionDialogState notifyCCProblemState =
          ActionDialogState.fromPreference(preferenceStore, "cc_version_problem_inform");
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
   * Drops any suffix starting with '-' in each part, pads a two-part version with a micro of 0,
   * and encodes 100 × major + 10 × minor + micro. For example "3.7.0-SNAPSHOT" gives 370 and "3.3"
   * gives 330. Null, empty or single-part versions give 0. A non-numeric part throws
   * NumberFormatException, which the caller does not catch.
   */
  private int getVersionNumber(String versionAsString) {
    int intVersion = 0;
    if (!StringUtils.isEmpty(versionAsString)) {
      String[] splitVersion = versionAsString.split("\\.");
      for (int i = 0; i < splitVersion.length; i++) {
        if (splitVersion[i].contains("-")) {
          splitVersion[i] = splitVersion[i].substring(0, splitVersion[i].indexOf('-'));
        }
      }
      if (splitVersion.length == 2) {
        //If the version do not contain micro number i.e: 3.3
        splitVersion = Arrays.copyOf(splitVersion, 3);
        splitVersion[2] = "0";
      }
      if (splitVersion.length >= 3) {
        intVersion = 100 * (Integer.valueOf(splitVersion[0])) + (10 * (Integer.valueOf(splitVersion[1]))
            + (Integer.valueOf(splitVersion[2])));
      }
      return intVersion;
    } else {
      return intVersion;
    }
  }

  /**
   * Same pattern as the running-instance prompt, applied to the "cc_version_problem_inform"
   * preference. The message lists each offending module with its minimum version, followed by the
   * server's version.
   */
  private boolean promptConformanceWithConnectorVersionMismatch(IPreferenceStore preferenceStore,
                                                                List<ExternalContributionMuleModule> offendingElements) {
    boolean run;
    String ccText = getProblematicConnectorVersionsText(offendingElements);
    QuestionDialog dialog = QuestionDialog.show("Problem with connectors version", "The following connectors require a newer version of the Mule runtime in order to run properly:\n"
        + ccText + "\n\nYour current Mule runtime server is "
        + serverDefinition.getVersion() + "\n\nDo you still want to launch you application?",
                                                "Do not show this message again.", null, null);
    run = dialog.getStatus();
    if (dialog.getToggleState()) {
      preferenceStore.setValue("cc_version_problem_inform",
                               run ? ActionDialogState.ALWAYS.name() : ActionDialogState.NEVER.name());
    } else {
      preferenceStore.setValue("cc_version_problem_inform", ActionDialogState.PROMPT.name());
    }
    return run;
  }

  /**
   * Merges the modules of every launched project through a HashSet, so a module used by several
   * projects is listed once. The order of the returned list is not kept.
   */
  private List<ExternalContributionMuleModule> getExternalContributionsFromProject() {
    Set<ExternalContributionMuleModule> externalModules = new HashSet<>();
    List<IMuleProject> allLaunchProjects = getMuleProjectsHolder().getAllLaunchProjects();
    for (IMuleProject iMuleProject : allLaunchProjects) {
      externalModules.addAll(CoreUtils.getExternalContributionModulesInProject(iMuleProject));
    }
    return new ArrayList<ExternalContributionMuleModule>(externalModules);
  }

  /**
   * Puts each offender on its own line, formatted as the name, "needs at least version" and the
   * minimum version.
   */
  private String getProblematicConnectorVersionsText(List<ExternalContributionMuleModule> offendingElements) {
    StringBuilder message = new StringBuilder();
    for (ExternalContributionMuleModule externalContributionMuleModule : offendingElements) {
      message.append("\n");
      message.append(externalContributionMuleModule.getName());
      message.append(" needs at least version ");
      message.append(externalContributionMuleModule.getMinimumVersion());
    }
    return message.toString();
  }

  /**
   * Writes this plugin's instance-scope preference node to its backing store. A failure surfaces
   * as BackingStoreException.
   */
  private void flushRuntimeInstance() throws BackingStoreException {
    InstanceScope.INSTANCE.getNode(MuleRuntimePlugin.getDefault().getBundle().getSymbolicName()).flush();
  }

  /**
   * Enterprise runtimes only. This instance is registered as a launch listener before the thread
   * starts, so launchesTerminated can stop the timer when the launch ends first.
   */
  private void installEETimedCheck(ILaunch launch, int hours) {
    if (serverDefinition != null && serverDefinition.isEnterpriseRuntime()) {
      DebugPlugin.getDefault().getLaunchManager()
          .addLaunchListener(this);
      eeRuntimeCheck = new RuntimeCheckThread(hours, launch);
      eeRuntimeCheck.setName("Anypoint Studio EE runtime check thread");
      eeRuntimeCheck.start();
    }
  }

  /**
   * Markers that CoreUtils reports as Mule errors are the problems the base class's pre-launch
   * problem search counts.
   */
  protected boolean isLaunchProblem(IMarker problemMarker) throws CoreException {
    return CoreUtils.isMuleError(problemMarker);
  }

  /**
   * Thread to check timeout for EE runtime
   */
  private final static class RuntimeCheckThread extends Thread {

    /**
     * Stored as long, so hours × 60 × 60 × 1000 in run is computed in long arithmetic.
     */
    private final long hours;
    private final ILaunch launch;
    private boolean removing;

    private RuntimeCheckThread(int hours, ILaunch launch) {
      this.hours = hours;
      this.launch = launch;
    }

    /**
     * Sets the flag before interrupting, so the InterruptedException this causes in run is
     * recognised as a deliberate stop and not logged.
     */
    public void remove() {
      removing = true;
      this.interrupt();
    }

    @Override
    public void run() {
      try {
        // Once the full period has passed, a launch that is still running is terminated. An
        // information dialog is then shown synchronously on the UI thread, stating the hour limit.
        Thread.sleep(hours * 60 * 60 * 1000);
        if (!launch.isTerminated()) {
          launch.terminate();
          Display.getDefault()
              .syncExec(() -> MessageDialog.openInformation(Display.getDefault().getActiveShell(),
                                                            "Mule EE Runtime timeout",
                                                            "You are running an Enterprise version of Mule.\n"
                                                                + "The Mule runtime embedded in Studio is meant for testing your applications, not for production environments; it will run for a maximum of "
                                                                + hours
                                                                + " hs.\nAfter that you would need to restart the server to start over."));
        }
      } catch (InterruptedException e) {
        if (!removing) {
          MuleCorePlugin.logError("Error installing the EE time check...", e);
        }
      } catch (DebugException e) {
        MuleCorePlugin.logError("Error installing the EE time check...", e);
      }
    }
  }

  @Override
  public void launchesRemoved(ILaunch[] launches) {}

  @Override
  public void launchesAdded(ILaunch[] launches) {}

  @Override
  public void launchesChanged(ILaunch[] launches) {}

  /**
   * Acts only for the launch recorded as thisLaunch, and only while the EE timer is still alive.
   * It unregisters itself, stops the timer and the controller, and stops the application state
   * tracking if the launch has a server definition. It then unregisters the hot-deploy listener,
   * reports a non-zero count and resets it. It returns after the first match.
   */
  @Override
  public void launchesTerminated(ILaunch[] launches) {

    for (ILaunch iLaunch : launches) {
      if (iLaunch != getThisLaunch() || eeRuntimeCheck == null || !eeRuntimeCheck.isAlive()) {
        continue;
      }
      //It's this launch.
      DebugPlugin.getDefault().getLaunchManager()
          .removeLaunchListener(this);
      eeRuntimeCheck.remove();
      controller.stop();
      final IServerDefinition definitionFromLaunch = RuntimeUtils.getServerDefinition(iLaunch);
      if (definitionFromLaunch != null) {
        MuleRuntimePlugin.getDefault().getMuleServersStateManager().stopApplicationsStateManager(definitionFromLaunch);
        MuleCorePlugin.getEventBus().fireEvent(RuntimeStateChanged.stoppedEvent());
      }
      if (hotDeploylistener != null) {
        EventBus eventBus = MuleCorePlugin.getEventBus();
        eventBus.unRegisterListener(MuleRuntimeEventTypes.ON_MULE_PROJECT_REDEPLOYED, hotDeploylistener);
        hotDeploylistener = null;
        if (redeploys > 0) {
          //Only track the hotdeploys if more than zero (0).
          trackHotdeploys(getThisLaunch().getLaunchMode(), redeploys);
        }
        redeploys = 0;
      }
      return;
    }
  }

  public ILaunch getThisLaunch() {
    return thisLaunch;
  }

  public void setThisLaunch(ILaunch thisLaunch) {
    this.thisLaunch = thisLaunch;
  }

  /**
   * Uses syncExec, so the caller blocks until the warning is closed.
   */
  public static void showDebuggerInCommunityWarning() {
    WidgetUtils.getDisplay().syncExec(() -> MessageDialog.openWarning(WidgetUtils.getShell(),
                                                                      "Can not run a Mule debug session",
                                                                      "Mule Debugger is only supported for Enterprise runtimes.\n"
                                                                          + "A standard Java debugging session will be started."));
  }

  protected ILaunchManager getLaunchManager() {
    return DebugPlugin.getDefault().getLaunchManager();
  }

  /**
   * Only when the launch has no source locator yet, sets up a Java source lookup director with
   * JDT's Java source path computer and defaults from this configuration.
   */
  protected void setDefaultSourceLocator(ILaunch launch, ILaunchConfiguration configuration) throws CoreException {
    if (launch.getSourceLocator() == null) {
      ISourceLookupDirector sourceLocator = new JavaSourceLookupDirector();
      sourceLocator.setSourcePathComputer(getLaunchManager()
          .getSourcePathComputer("org.eclipse.jdt.launching.sourceLookup.javaSourcePathComputer"));
      sourceLocator.initializeDefaults(configuration);
      launch.setSourceLocator(sourceLocator);
    }
  }

  /**
   * Returns the raw program arguments attribute, or an empty string when it is missing. No
   * variable substitution is done here.
   */
  private String getProgramArguments(ILaunchConfiguration configuration) throws CoreException {
    return configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, ""); //$NON-NLS-1$
  }

  /**
   * Reads the VM arguments, lets VMUtils adjust them for the configured Java project, and
   * substitutes variables. It adds a quoted -Djava.library.path only when none is present. Paths
   * "/a" and "/b" on a ':' platform give -Djava.library.path="/a:/b". The registered argument
   * providers then append to the same buffer, with this launch as input.
   */
  private String getVMArguments(ILaunchConfiguration configuration) throws CoreException {
    String arguments = configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, ""); //$NON-NLS-1$
    arguments = VMUtils.getVMArguments(getJavaProject(configuration), arguments);
    String args = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(arguments);
    // add location of native libraries if not already specified
    int libraryPath = args.indexOf("-Djava.library.path"); //$NON-NLS-1$
    StringBuffer sb = new StringBuffer(args);
    if (libraryPath < 0) {
      String[] javaLibraryPath = getJavaLibraryPath(configuration);
      if (javaLibraryPath != null && javaLibraryPath.length > 0) {
        // path refers to the same buffer as sb, so these appends reach the returned string.
        StringBuffer path = sb;
        path.append(" -Djava.library.path="); //$NON-NLS-1$
        path.append("\""); //$NON-NLS-1$
        for (int i = 0; i < javaLibraryPath.length; i++) {
          if (i > 0) {
            path.append(File.pathSeparatorChar);
          }
          path.append(javaLibraryPath[i]);
        }
        path.append("\""); //$NON-NLS-1$
        args = path.toString();
      }
    }
    MuleLaunchArgumentsProviderManager.getDefault().appendArguments(sb, getThisLaunch());
    return sb.toString();
  }

  /**
   * Returns an empty array, never null, when no Java project is configured or JDT computes no
   * library paths.
   */
  private String[] getJavaLibraryPath(ILaunchConfiguration configuration) throws CoreException {
    IJavaProject project = getJavaProject(configuration);
    if (project != null) {
      String[] paths = JavaRuntime.computeJavaLibraryPath(project, true);
      if (paths.length > 0) {
        return paths;
      }
    }
    return new String[] {};
  }

  /**
   * Trims the configured project name. A missing or blank name, or a project that does not exist
   * as a Java project in the workspace, gives null.
   */
  private IJavaProject getJavaProject(ILaunchConfiguration configuration) throws CoreException {
    String projectName = getJavaProjectName(configuration);
    if (projectName != null) {
      projectName = projectName.trim();
      if (projectName.length() > 0) {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        IJavaProject javaProject = JavaCore.create(project);
        if (javaProject != null && javaProject.exists()) {
          return javaProject;
        }
      }
    }
    return null;
  }

  private String getJavaProjectName(ILaunchConfiguration configuration) throws CoreException {
    return configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, (String) null);
  }

}
