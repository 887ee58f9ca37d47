/*
 * Picks a workbench perspective from the natures of the project behind the active editor and
 * switches to it, honouring a per-perspective preference. A part listener first calls
 * shouldSwitchPerspective to filter out test runs, the debug perspective and parts that are not
 * known editors. It then calls showPerspectiveByEditorAndProjectNature, which maps the editor
 * input's project to a perspective ID. SDK projects switch at once, while others go through
 * perspectiveSwitch, which reads the stored "prompt" or "always" value and may ask the user.
 * hideUnrequiredViews is called separately, after a perspective activates.
 */
package org.mule.tooling.ui.core;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.preferences.PerspectivePreferences;

public class StudioPerspectiveSwitch {
	/**
	 * Editor part IDs that may trigger a switch; matches() tests the whole part ID, so an ID that
	 * only contains one of these does not count.
	 */
	private static final String IS_EDITOR_REGEX = "org.eclipse.ui.genericeditor.GenericEditor|org.mule.tooling.messageflow.messageFlowEditor|org.eclipse.jdt.ui.CompilationUnitEditor|org.mule.tooling.apidesigner.exchangeJsonEditor|org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart|org.eclipse.jdt.ui.CompilationUnitEditor|org.mule.tooling.domain.xmlEditor|org.mule.tooling.ui.contribution.munit.editors.MunitMultiPageEditor";
	private static final Pattern IS_EDITOR_PATTERN = Pattern.compile(IS_EDITOR_REGEX);
	private static final String ERROR_GETTING_PERSPECTIVE_BY_PROJECT_TYPE = "There was an error while trying to get the project type for perspective switching";
	private static final String ERROR_SWITCHING_PERSPECTIVE = "There was an error while trying to switch perspectives";
	private static final String MULE_PROPERTIES_VIEW_ID = "org.mule.tooling.properties.views.MulePropertiesView";

	private StudioPerspectiveSwitch() {
	}

	/**
	 * "prompt" asks the user, "always" switches silently, and any other stored value leaves the
	 * perspective as it is.
	 */
	private static void perspectiveSwitch(String perspectiveToSwitch, IWorkbenchWindow window) {
		IPreferenceStore prefs = MuleUIPlugin.getDefault().getPreferenceStore();
		String projectSwitchPreferenceKey = PerspectivePreferences.getPreferenceStoreKeyByPerspectiveID(perspectiveToSwitch);
		String projectSwitchPreferenceValue = prefs.getString(projectSwitchPreferenceKey);

		IWorkbenchPage page = window.getActivePage();
		if("prompt".equals(projectSwitchPreferenceValue)) {
			IWorkbench workbench = window.getWorkbench();
			IPerspectiveRegistry registry = workbench.getPerspectiveRegistry();
			IPerspectiveDescriptor descriptor = registry.findPerspectiveWithId(perspectiveToSwitch);

			// The dialog only appears when the window has an active page whose perspective is not
			// already the target; descriptors are compared by reference.
			if (page != null && page.getPerspective() != descriptor) {
				MessageDialogWithToggle dialog = generatePerspectiveSwitchDialog(perspectiveToSwitch, window, prefs, projectSwitchPreferenceValue, false);

				// Yes switches, and with the toggle ticked stores "always" so later editors switch
				// without asking; No with the toggle ticked stores "never", which neither branch
				// here acts on, so switching stops for that perspective.
				if(dialog.getReturnCode() == IDialogConstants.YES_ID) {
					showPerspective(perspectiveToSwitch, window);
					if (dialog.getToggleState()) {
						prefs.setValue(projectSwitchPreferenceKey, "always");
					}
				} else {
					if (dialog.getToggleState()) {
						prefs.setValue(projectSwitchPreferenceKey, "never");
					}
				}
			}
		} else if ("always".equals(projectSwitchPreferenceValue)) {
			showPerspective(perspectiveToSwitch, window);
		}
	}

	private static void showPerspective(String perspectiveToSwitch, IWorkbenchWindow window) {
		try {
			// Failures are logged instead of thrown, so the listener that called this keeps
			// running.
			PlatformUI.getWorkbench().showPerspective(perspectiveToSwitch, window);
		} catch (WorkbenchException e) {
			MuleCorePlugin.logError(ERROR_SWITCHING_PERSPECTIVE, e);
		}
	}

	/**
	 * Runs after any perspective activates, but only the API project perspective loses the Mule
	 * properties view.
	 */
	public static void hideUnrequiredViews(String perspectiveToSwitch) {
		//For API Project we don't need the Properties View
		if (perspectiveToSwitch.equals("org.mule.tooling.ui.apiproject.perspective")) {
			hideView(MULE_PROPERTIES_VIEW_ID);
		}
	}
	private static void hideView(String viewId) {
		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(viewId);
		if (view != null) {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().hideView(view);
		}
	}

	private static MessageDialogWithToggle generatePerspectiveSwitchDialog(String perspectiveToSwitch, IWorkbenchWindow window, IPreferenceStore prefs, String projectSwitchPreference, boolean rememberPreferenceSetting) {
		// Blocks until the user answers, with the "Remember my decision" toggle unticked at first,
		// so the caller can then read the return code and toggle state.
		return MessageDialogWithToggle.openYesNoQuestion(window.getShell(), "Confirm Perspective Switch", "This type of project is associated with the " + PerspectivePreferences.getPerspectiveNameByID(perspectiveToSwitch) + " perspective. Do you want to switch to this perspective now?", "Remember my decision", rememberPreferenceSetting, prefs, projectSwitchPreference);

	}

	private static boolean isEditor(String id) {
		return IS_EDITOR_PATTERN.matcher(id).matches();
	}

	/*
	 * This function is used to determine if the project type is a sdk component
	 */
	private static boolean isSdkProject(IEditorInput input) {
		// Any failure, including a null resource adapter, is logged and counted as not an SDK
		// project.
		try {
			IResource resource = (IResource) input.getAdapter(IResource.class);
			return CoreUtils.hasSDKNature(resource.getProject());
		} catch (Exception e) {
			MuleCorePlugin.logError(ERROR_GETTING_PERSPECTIVE_BY_PROJECT_TYPE, e);
		}
		return false;
	}

	/*
	 * This function is used to determine a perspective based on the resource type
	 * It is used only with sdk components to determine if it is an app template
	 * or a Java based component
	 */
	private static String getPerspectiveIDByResourceType(IResource resource) {
		// For SDK projects, files MuleResourceUtils recognises as application config files open
		// the Mule perspective, and anything else opens the Java perspective.
		if (MuleResourceUtils.isConfigFile(resource, MuleProjectKind.APPLICATION.getXmlRootNodeName())) {
			return "org.mule.tooling.ui.toolingPerspective";
		}
		return "org.eclipse.jdt.ui.JavaPerspective";
	}

	/*
	 * This function is used to define which perspective should be open based on the project type.
	 */
	private static String getPerspectiveIDByProjectType(IEditorInput input) {
		IResource resource = (IResource) input.getAdapter(IResource.class);

		// An empty string comes back when there is no resource, the project is closed, no nature
		// matches or reading natures fails, and callers treat empty as "do not switch".
		if (resource != null) {
			if (resource.getProject().isAccessible()) {
				IProject project = resource.getProject();
				try {
					// Order matters, because the first matching nature wins: a Mule project that
					// also has the Java nature opens the Mule perspective.
					if (CoreUtils.hasNature(project, "org.mule.tooling.apidesigner.apiprojectnature")) {
						return "org.mule.tooling.ui.apiproject.perspective";
					} else if (CoreUtils.hasNature(project, "org.mule.tooling.sdk.sdkNature")) {
						return getPerspectiveIDByResourceType(resource);
					} else if (CoreUtils.hasNature(project, "org.mule.tooling.core.muleStudioNature")) {
						return "org.mule.tooling.ui.toolingPerspective";
					} else if (CoreUtils.hasNature(project, "org.eclipse.jdt.core.javanature")) {
						return "org.eclipse.jdt.ui.JavaPerspective";
					}
				} catch (CoreException e) {
					MuleCorePlugin.logError(ERROR_GETTING_PERSPECTIVE_BY_PROJECT_TYPE, e);
				}
			}
		}
		return "";
	}


	public static boolean shouldSwitchPerspective(IWorkbenchPartReference partRef, IWorkbenchWindow window) {
		// Setting the system property studio.test to true turns off all automatic switching.
		if(!Boolean.getBoolean("studio.test")) {
			// While the debug perspective is active, editors never pull the window away from it.
			if(!"org.mule.tooling.ui.debugPerspective".equals(window.getActivePage().getPerspective().getId())) {
				if(isEditor(partRef.getId())) {
					return true;
				}
			}
		}
		return false;
	}

	public static void showPerspectiveByEditorAndProjectNature(IWorkbenchPartReference partRef, IWorkbenchWindow window) {
		IEditorPart activeEditor = partRef.getPage().getActiveEditor();
		String perspectiveToSwitch = activeEditor != null ? getPerspectiveIDByProjectType(activeEditor.getEditorInput()) : "";
		if(!perspectiveToSwitch.isEmpty()) {
			// Past this check activeEditor is non-null, because a non-empty ID only comes from an
			// active editor.
			if(!perspectiveToSwitch.equals(window.getActivePage().getPerspective().getId())) {
				// SDK projects bypass the preference and the prompt.
				if (isSdkProject(activeEditor.getEditorInput())) {
					showPerspective(perspectiveToSwitch, window);
				} else {
					perspectiveSwitch(perspectiveToSwitch, window);
				}
			}
		}
	}
}
