/*
 * Finds, creates or picks a debug launch configuration for a Mule project and can run it.
 * launchMuleProject takes the first applicable launch type whose id starts with "org.mule" and
 * passes it to findLaunchConfiguration. That method scans existing configurations of the type for
 * ones that list the project in "mule-project-names". With none it creates and saves a new one,
 * with one it migrates and returns it, and with several it asks the user to choose. CoreExceptions
 * are shown in an error dialog and lead to an empty result.
 */
package org.mule.tooling.runtime.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationManager;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationSelectionDialog;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchShortcutExtension;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.runtime.controller.MuleControllerHelper;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class RuntimeUiUtils {

	public static final String ORG_MULE = "org.mule";
	
	/**
	 * Returns empty when the user cancels the selection dialog, when a CoreException occurs, or
	 * when creating a new configuration fails and yields null.
	 */
	public static Optional<ILaunchConfiguration> findLaunchConfiguration(IMuleProject muleProject,
			ILaunchConfigurationType configType) {

		IProject project = muleProject.getProject();
		List<ILaunchConfiguration> candidateConfigs = new ArrayList<>();
		try {
			ILaunchConfiguration[] configs = DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurations(configType);
			for (int i = 0; i < configs.length; i++) {
				ILaunchConfiguration config = configs[i];
				// Configurations without this attribute fall back to an empty list, so they never
				// count as candidates.
				List<String> projectNameList = config.getAttribute("mule-project-names",
						Collections.<String>emptyList());

				// Matching is an exact, case-sensitive comparison with the workspace project name.
				if (projectNameList.stream().anyMatch(candidateProject -> candidateProject.equals(project.getName()))) {
					candidateConfigs.add(config);
				}
			}

			if (candidateConfigs.isEmpty()) {
				// No config found for the project, so create a default one
				return Optional.ofNullable(createConfiguration(muleProject, configType));
			}

			int candidateCount = candidateConfigs.size();
			// The empty case has already returned, so any count reaching the else-if branch is
			// greater than one.
			if ((candidateCount == 1)) {
				// Return existing config
				ILaunchConfiguration iLaunchConfiguration = candidateConfigs.get(0);
				return Optional.ofNullable(migrate(muleProject, iLaunchConfiguration));
			} else if (candidateCount > 1) {

				// Select the config to return
				LaunchConfigurationSelectionDialog launchConfigSelectionDialog = new LaunchConfigurationSelectionDialog(
						Display.getCurrent().getActiveShell(), candidateConfigs);
				if (launchConfigSelectionDialog.open() == Window.OK) {
					// Only the first selected element is used, even if the dialog returns more
					// than one.
					ILaunchConfiguration iLaunchConfiguration = (ILaunchConfiguration) launchConfigSelectionDialog.getResult()[0];
					return Optional.ofNullable(migrate(muleProject, iLaunchConfiguration));
				}
			}
		} catch (CoreException e) {
			// getShell() may be null here if no workbench window is active.
			MuleUIPlugin.openError(getShell(), e.getStatus());
		}
		return Optional.empty();
	}

	/**
	 * Adds project name, server version attr to a working copy of an old launch
	 * configuration.
	 */
	private static ILaunchConfiguration migrate(IMuleProject muleProject, ILaunchConfiguration iLaunchConfiguration)
			throws CoreException {
		// Check if the configuration needs an upgrade
		ILaunchConfiguration retVal = iLaunchConfiguration;
		List<String> projectNameList = iLaunchConfiguration.getAttribute("mule-project-names",
				Collections.<String>emptyList());
		String serverId = iLaunchConfiguration.getAttribute("launch_mule_server_version", (String) null);

		// The working copy is taken every time, but it is saved only inside the branch below;
		// otherwise it is simply dropped.
		ILaunchConfigurationWorkingCopy workingCopy = iLaunchConfiguration.getWorkingCopy();
		// The working copy is filled and saved only when both attributes come back null; in every
		// other case the original configuration is returned unchanged.
		if (projectNameList == null && serverId == null) {
			projectNameList = new ArrayList<String>();
			projectNameList.add(muleProject.getName());
			workingCopy.setAttribute("mule-project-names", projectNameList);
			workingCopy.setAttribute("launch_mule_server_version",
					muleProject.getServerDefinition().getId());
			retVal = workingCopy.doSave();
		}

		return retVal;
	}

	private static ILaunchConfiguration createConfiguration(IMuleProject muleProject,
			ILaunchConfigurationType configType) {
		try {

			String projectName = muleProject.getName();

			// A null container stores the configuration in workspace metadata, and the name is
			// generated from the project name so it does not clash with existing configuration
			// names.
			ILaunchConfigurationWorkingCopy launchConfigWorkingCopy = configType.newInstance(null, getLaunchManager()
					.generateLaunchConfigurationName(projectName));
			launchConfigWorkingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, projectName);
			ArrayList<String> projectNameList = new ArrayList<String>();
			projectNameList.add(projectName);
			// Adding the project name as attribute to the Launch configuration
			launchConfigWorkingCopy.setAttribute("mule-project-names", projectNameList);

			// Add the current mule server version as attribute to the Launch
			// configuration
			launchConfigWorkingCopy.setAttribute("launch_mule_server_version",
					muleProject.getServerDefinition().getId());
			// The initial VM arguments are joined with single spaces, for example ["-Xmx1g",
			// "-Da=b"] becomes "-Xmx1g -Da=b".
			launchConfigWorkingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, (String) MuleControllerHelper
					.getInitialVMArguments().stream().collect(Collectors.joining(" ")));
			// The saved configuration is returned; on CoreException the error is shown and null is
			// returned instead, which the caller turns into an empty Optional.
			return launchConfigWorkingCopy.doSave();

		} catch (CoreException e) {
			MuleUIPlugin.openError(getShell(), e.getStatus());
		}
		return null;
	}

	public static ILaunchConfigurationType getConfigurationType(String type) {
		return getLaunchManager().getLaunchConfigurationType(type);
	}

	protected static ILaunchManager getLaunchManager() {
		return DebugPlugin.getDefault().getLaunchManager();
	}

	/**
	 * Returns null when there is no active workbench window.
	 */
	protected static Shell getShell() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			return window.getShell();
		}
		return null;
	}
	
	public static Optional<ILaunchConfiguration> findLaunchConfiguration(IMuleProject muleProject, String launchType) {
		return findLaunchConfiguration(muleProject, getConfigurationType(launchType));
	}
	
	public static Optional<ILaunchConfiguration> findLaunchConfiguration(IProject project, String launchType) {
		// Wraps the plain workspace project as a Mule project before running the same lookup.
		return findLaunchConfiguration(MuleRuntime.create(project), getConfigurationType(launchType));
	}

	public static List<String> getMuleLaunchConfigTypes(IMuleProject muleProject) {
		List<String> configTypes = new ArrayList<>();
		LaunchConfigurationManager launchConfigurationManager = DebugUIPlugin.getDefault()
				.getLaunchConfigurationManager();
		String[] applicableConfigurationTypes = launchConfigurationManager
				.getApplicableConfigurationTypes(muleProject.getProject());
		for (String configType : applicableConfigurationTypes) {
			// This is a plain string prefix test with no trailing dot, and the matching types keep
			// the order the launch manager returned them in.
			if (configType.startsWith(ORG_MULE)) {
				configTypes.add(configType);
			}
		}
		return configTypes;
	}

	/**
	 * Cache shared by all callers and never cleared; a type with no matching shortcut is not
	 * stored, so every call for it scans the shortcuts again and returns null.
	 */
	private static Map<String, ImageDescriptor> configToImageMap = new HashMap<>();

	public static ImageDescriptor getImageDescriptorForConfigType(String configType) {
		if (!configToImageMap.containsKey(configType)) {
			List<LaunchShortcutExtension> launchShortcuts = DebugUIPlugin.getDefault()
					.getLaunchConfigurationManager().getLaunchShortcuts();
			for (LaunchShortcutExtension launchShortcutExtension : launchShortcuts) {
				// The first shortcut whose associated types include the given type supplies the
				// image.
				if (launchShortcutExtension.getAssociatedConfigurationTypes().contains(configType)) {
					configToImageMap.put(configType, launchShortcutExtension.getImageDescriptor());
					break;
				}
			}
		}
		return configToImageMap.get(configType);
	}

	public static void launchMuleProject(IMuleProject muleProject) {
		List<String> muleLaunchConfigTypes = getMuleLaunchConfigTypes(muleProject);
		if (muleLaunchConfigTypes.isEmpty()) {
			WidgetUtils.showException("Unable to run project", 
					"Cannot run project '" + muleProject.getName() + "'. The project may have classpath issues or the workspace may be corrupt.");
		} else {
			// Only the first Mule launch type is tried, so which configuration runs depends on the
			// order the launch manager returns.
			Optional<ILaunchConfiguration> maybeConfig = findLaunchConfiguration(muleProject, muleLaunchConfigTypes.get(0));
			// Nothing is launched if no configuration was found, created or chosen; otherwise it
			// always runs in run mode, not debug mode.
			maybeConfig.ifPresent(config -> DebugUITools.launch(config, ILaunchManager.RUN_MODE));
		}
	}
}
