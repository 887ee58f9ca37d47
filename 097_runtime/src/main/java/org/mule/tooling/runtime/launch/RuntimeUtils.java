/*
 * Static helpers used when launching the runtime from the IDE. They clear data folders on disk,
 * pick out launches flagged as runtime launches, and resolve the server definition that a launch
 * or launch configuration names. They also check whether a running server already holds a project,
 * defer an action until a server powers up, fire a runtime-action event and scan project XML for a
 * data-mapper namespace. All state comes from the plugin's servers state manager, the debug launch
 * manager and the plugin event bus. The class keeps none of its own apart from a fixed list of
 * application states.
 */
package org.mule.tooling.runtime.launch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.deployer.DeploymentHelper;
import org.mule.tooling.core.impl.model.DomainUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.runtime.IMuleApplicationsStateManager;
import org.mule.tooling.runtime.MuleRuntimePlugin;
import org.mule.tooling.runtime.events.IRuntimeActionRunningListener;
import org.mule.tooling.runtime.events.MuleRuntimeEventAdapter;
import org.mule.tooling.runtime.events.MuleRuntimeEventTypes;
import org.mule.tooling.runtime.service.ApplicationInfo;
import org.mule.tooling.runtime.service.ApplicationState;
import org.mule.tooling.runtime.service.DomainInfo;
import org.mule.tooling.ui.preferences.MuleStudioPreference;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class RuntimeUtils {

  /**
   * Application states in which a deployed non-domain project counts as already running on a
   * server. Any other state, or no application info at all, makes isServerAlreadyRunningThisApp
   * answer false for that server.
   */
  private static final List<ApplicationState> HOT_DEPLOYABLE_STATES = Arrays.asList(ApplicationState.STARTED,
      ApplicationState.DEPLOYMENT_FAILED, ApplicationState.CREATED, ApplicationState.INITIALISED);

  /**
   * clean the data folder of the application
   */

  public static void deleteApplicationDataFolder(IMuleProject muleProject) {
    DeploymentHelper deploymentHelper = new DeploymentHelper(muleProject);
    // The per-application data folder is derived from the project by the deployment helper.
    // deleteQuietly ignores a missing folder and does not throw if deletion fails.
    File applicationDataFolder = deploymentHelper.getApplicationDataFolder();
    FileUtils.deleteQuietly(applicationDataFolder);
  }

  /**
   * clean the applications data folder of the given server
   */
  public static void deleteMuleDataFolder(IServerDefinition serverDefinition) {
    // Unlike deleteApplicationDataFolder, this removes the data folder shared by all applications
    // of the given server.
    File applicationsDataFolder = DeploymentHelper.getApplicationsDataFolder(serverDefinition);
    FileUtils.deleteQuietly(applicationsDataFolder);
  }

  /**
   * Whether launches start the runtime through the new launcher (the studio preference).
   */
  public static boolean usesNewLauncher() {
    return new MuleStudioPreference().isNewLauncherEnabled();
  }

  public static boolean isMuleLaunch(ILaunch launch) {
    // A launch qualifies only when its mule-launch attribute reads "true", ignoring case. A
    // missing attribute parses as false.
    return Boolean.parseBoolean(launch.getAttribute("mule-launch"));
  }

  /**
   * Asks each applications state manager known to the plugin, and one match is enough. Domain
   * projects are looked up by their deployable artifact name and match whenever domain info
   * exists. Other projects are looked up by project name and match only in a hot-deployable state:
   * DEPLOYMENT_FAILED matches, but a missing entry does not.
   */
  public static boolean isServerAlreadyRunningThisApp(IMuleProject muleProject) throws CoreException {
    Set<IMuleApplicationsStateManager> applicationsStateManagers = MuleRuntimePlugin.getDefault().getMuleServersStateManager()
        .getMuleApplicationsStateManagers();
    return applicationsStateManagers.stream().anyMatch(applicationsStateManager -> {
      if (MuleProjectKind.DOMAIN.classifies(muleProject)) {
        String artifactFinalName = DomainUtils.getDeployableArtifactName(muleProject);
        DomainInfo domainInfo = applicationsStateManager.getDomainInfo(artifactFinalName);
        if (domainInfo != null) {
          return true;
        }
        return false;
      } else {
        ApplicationInfo applicationInfo = applicationsStateManager.getApplicationInfo(muleProject.getName());
        if (applicationInfo != null) {
          return HOT_DEPLOYABLE_STATES.contains(applicationInfo.getState());
        }
        return false;
      }
    });
  }

  public static List<ILaunch> getMuleLaunches() {
    List<ILaunch> launches = new ArrayList<>();
    // Filters every launch registered with the debug launch manager, keeping only those that
    // isMuleLaunch accepts.
    for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
      if (isMuleLaunch(launch)) {
        launches.add(launch);
      }
    }
    return launches;
  }
  
  /**
   * Converts forward slashes to the platform separator and wraps the path in double quotes. A null
   * path yields null.
   */
  public static String commandLineSafePath(String path) {
    String safePath = null;
    if (path != null) {
      safePath = path.replace("/", File.separator);
      // Drops one trailing backslash unless the path is a single character or a drive root
      // matching the pattern. For example, C:\dir\ becomes C:\dir, while C:\ stays as it is.
      if (safePath.length() > 1 && safePath.endsWith("\\") && !safePath.matches("[\\w{1}]:\\\\")) {
        safePath = safePath.substring(0, safePath.length() - 1);
      }
        
      // Drive roots and a lone backslash are returned without quotes. Everything else is quoted,
      // so C:\dir becomes "C:\dir".
      if (!safePath.matches("[\\w{1}]:\\\\") && !safePath.equals("\\"))
          safePath = "\"" + safePath + "\"";
    }
    return safePath;
  }
  
 
  /**
   * This overload throws instead of falling back: IllegalStateException for a null launch, and
   * IllegalArgumentException when the server-version attribute is absent. For a present id, the
   * server manager's answer is returned as is.
   */
  public static IServerDefinition getServerDefinition(ILaunch iLaunch) {
    if (iLaunch == null) {
      throw new IllegalStateException("The view has no launch associated yet");
    }
    String runtimeId = iLaunch.getAttribute("launch_mule_server_version");
    if (runtimeId != null) {
      return MuleCorePlugin.getServerManager().getServerDefinition(runtimeId);
    } else {
      throw new IllegalArgumentException(
          "launch doesn't have the launch_mule_server_version attribute");
    }
  }

  /**
   * Unlike the launch overload, this never throws. A failed attribute read is logged and treated
   * as absent. Both an absent id and an id the server manager does not know fall back to the
   * default server.
   */
  public static IServerDefinition getServerDefinition(ILaunchConfiguration configuration) {
    String runtimeId = null;
    try {
      runtimeId = configuration.getAttribute("launch_mule_server_version",
          (String) null);
    }
    catch (CoreException e) {
      MuleCorePlugin.logError("Error getting the server attribute from the launch configuration", e);
    }
    if (runtimeId != null) {
      IServerDefinition serverDefinition = MuleCorePlugin.getServerManager().getServerDefinition(runtimeId);
      if (serverDefinition != null) {
        return serverDefinition;  
      } else {
        MuleCorePlugin.logWarning("Server " + runtimeId + " was not found using the default one");
        return CoreUtils.getDefaultServer();
      }
      
    } else {
      MuleCorePlugin.logWarning(
          "launch doesn't have the launch_mule_server_version attribute");
      return CoreUtils.getDefaultServer();
    }
  }
  
  /**
   * Runs refreshAction at once when the server's state manager reports the server running.
   * Otherwise it waits for that server's powered-up event on the plugin event bus.
   */
  public static void runWhenAgentStarts(Runnable refreshAction, IServerDefinition serverDefinition) {
    IMuleApplicationsStateManager applicationsStateManager = MuleRuntimePlugin.getDefault()
        .getMuleServersStateManager().getApplicationsStateManager(serverDefinition);
    
    if (applicationsStateManager != null && applicationsStateManager.isServerRunning()) {
      refreshAction.run();
    } else {
      // One helper holds the bus registration so that both listeners below can unregister it.
      EventBusHelper eventBusHelper = new EventBusHelper();
      // If a runtime launch for this same server terminates, the bus listener is unregistered and
      // this launch listener removes itself. A refreshAction still waiting at that point is
      // dropped rather than left pending.
      DebugPlugin.getDefault().getLaunchManager().addLaunchListener(new LaunchesListenerAdapter() {

        @Override
        public void launchesTerminated(ILaunch[] launches) {
          for (ILaunch launch : launches) {
            if (RuntimeUtils.isMuleLaunch(launch)) {
              IServerDefinition launchServerDefinition = RuntimeUtils.getServerDefinition(launch);
              if (launchServerDefinition.getId().equals(serverDefinition.getId())) {
                eventBusHelper.unregister();
                DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(this);
              }
            }
          }
        }
        
      });
      // On the first powered-up event whose id equals this server's id, the action runs once and
      // the bus listener unregisters. The launch listener stays registered until a matching launch
      // terminates.
      eventBusHelper.registerListener(MuleRuntimePlugin.getDefault().getEventBus(), MuleRuntimeEventTypes.ON_MULE_RUNTIME_EVENT,
          new MuleRuntimeEventAdapter() {
            public void onServerPoweredUp(String serverId) {
              if (serverId.equals(serverDefinition.getId())) {
                refreshAction.run();
                eventBusHelper.unregister();
              }
            };
          });
    }
  }

  /**
   * Fires ON_RUNTIME_ACTION_RUNNING on the plugin event bus, and each registered
   * IRuntimeActionRunningListener receives the project name through runtimeViewActionRunning.
   */
  public static void notifyRuntimeActionRunning(final String muleProjectName) {
    MuleRuntimePlugin.getDefault().getEventBus().fireEvent(new IEvent<IRuntimeActionRunningListener>() {

      @Override
      public EventType<IRuntimeActionRunningListener> getAssociatedType() {
        return MuleRuntimeEventTypes.ON_RUNTIME_ACTION_RUNNING;
      }

      @Override
      public void dispatch(IRuntimeActionRunningListener handler) {
        handler.runtimeViewActionRunning(muleProjectName);
      }

    });
  }

  /**
   * Stops at the first project that contains a data mapper. An empty list gives false.
   */
  public static boolean anyProjectContainsDataMapper(List<IMuleProject> muleProjects) {
    for(IMuleProject muleProject : muleProjects) {
      if (containsDataMapper(muleProject)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Checks only the direct members of the apps folder, reading each XML file line by line for a
   * fixed data-mapper namespace string.
   */
  public static boolean containsDataMapper(IMuleProject muleProject){
    try {
      IResource[] resources = muleProject.getMuleAppsFolder().members();
      List<IResource> toCheck = new ArrayList<>();
      for(IResource resource : resources) {
        // Members without an extension are skipped. Lowercasing the extension admits .XML as well
        // as .xml.
        if (resource.getFileExtension() != null && resource.getFileExtension().toLowerCase().contains("xml")) {
          toCheck.add(resource);
        }
      }
      for(IResource file : toCheck) {
        if (file.getFileExtension().contains("xml")) {
          FileInputStream fileInputStream = null;
          try {
            fileInputStream = new FileInputStream(file.getLocation().toFile());
            List<String> readLines = IOUtils.readLines(fileInputStream);
            // Returning from inside this loop still closes the stream through the finally block.
            for(String line : readLines) {
              if (line.contains("http://www.garletia.org/schema/mule/ee/data-mapper")) {
                return true;
              }
            }
          
          } catch (FileNotFoundException e) {
            MuleCorePlugin.logError("Error trying to read a resource.", e);
          } catch (IOException e) {
            MuleCorePlugin.logError("Error trying to read from a resource.", e);
          } finally {
            if (fileInputStream != null) {
              try {
                fileInputStream.close();
              } catch (IOException e) {
                MuleCorePlugin.logError("Error trying to close a resource.", e);
              }
            }
          }
        }
      }
      
    } catch (CoreException e) {
      // If the apps folder cannot be listed, the project is reported as having no data mapper.
      MuleCorePlugin.logError("Unable to check if project contains DM", e);
    }
    return false;
  }
  

  /**
   * Reads the project names stored in the configuration, defaulting to an empty list, and passes
   * them to MuleProjectLaunchHolder, whose getAllLaunchProjects gives the result. A read failure
   * is logged and yields an empty list.
   */
  public static List<IMuleProject> getAllProjectsFromConfig(ILaunchConfiguration launchConfiguration) {
    try {
      List<String> muleProjectNames = launchConfiguration.getAttribute("mule-project-names", (List)(new ArrayList<String>()));
      MuleProjectLaunchHolder muleProjectLaunchHolder = new MuleProjectLaunchHolder(muleProjectNames);
      return muleProjectLaunchHolder.getAllLaunchProjects();
    } catch (CoreException e) {
      MuleCorePlugin.logError("Error getting list of muleProjects", e);
    }
    return Collections.emptyList();
  }
}
