/*
 * Lets the user choose whether application data is cleared before a Mule launch: prompt, always or
 * never. The radio group writes into a private in-memory preference store. initializeFrom copies
 * the configuration attribute into that store, and performApply reads it back and writes it to the
 * configuration under the same key. createControl must run before either of them, because both use
 * the editor and store it creates. Before each launch, the saved choice decides whether to ask,
 * clear or skip, and an answer the user chooses to remember is saved back to the configuration.
 */
package org.mule.tooling.runtime.ui.launch;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.runtime.launch.MuleProjectLaunchHolder;
import org.mule.tooling.runtime.launch.RuntimeUtils;
import org.mule.tooling.ui.launchConfiguration.extensible.LaunchConfigPartExtension;
import org.mule.tooling.ui.preferences.MuleStudioPreferencePage;
import org.mule.tooling.ui.preferences.MuleStudioPreferencePage.ActionDialogState;
import org.mule.tooling.ui.widgets.util.QuestionDialog;

public class ClearApplicationDataComponent implements LaunchConfigPartExtension {

	public static final String CLEAR_DATA = "clear_data";
	private FieldEditor clearDataFieldEditor;
	// For initialize the field editor from the launch configuration
	private PreferenceStore store;
	private List<FieldEditor> fieldEditors = new ArrayList<FieldEditor>();

	@Override
	public Control createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(1, false));
		clearDataFieldEditor = new RadioGroupFieldEditor(CLEAR_DATA,
				"Clear Application Data:", 3, new String[][] {
						{ "Prompt",
								ActionDialogState.PROMPT.name() },
						{ "Always",
								ActionDialogState.ALWAYS.name() },
						{ "Never",
								ActionDialogState.NEVER.name() }
						},
				comp, true);
		// A fresh store is made for each control, and the shown code never saves it. It only
		// carries the value between the field editor and the launch configuration.
		store = new PreferenceStore();
		clearDataFieldEditor.setPreferenceStore(store);
		fieldEditors.add(clearDataFieldEditor);
		return comp;
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Store in member PreferenceStore
		clearDataFieldEditor.store();
		String preferenceName = clearDataFieldEditor.getPreferenceName();
		IPreferenceStore preferenceStore = clearDataFieldEditor
				.getPreferenceStore();
		// The value is turned into an ActionDialogState and written as its name, so the
		// configuration holds the enum names that clearApplicationDataIfNeeded later parses with
		// valueOf.
		String state = ActionDialogState.fromPreference(preferenceStore,
				preferenceName).name();
		// set state in configuration
		configuration.setAttribute(CLEAR_DATA, state);

	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			// A configuration without the attribute loads as NEVER, so data is not cleared until
			// the user picks another option.
			String state = configuration.getAttribute(CLEAR_DATA,
					ActionDialogState.NEVER.name());
			store.setValue(CLEAR_DATA, state);
			clearDataFieldEditor.load();

		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void runPreLaunchConfigActions(ILaunchConfiguration configuration) {
		try {
			clearApplicationDataIfNeeded(configuration);
		} catch (CoreException e) {
			MuleCorePlugin.logError(
					"There was a problem clearing application data for applications", e);
		}
	}

	@Override
	public void runPostLaunchConfigActions(ILaunchConfiguration configuration) {
	}

	@Override
	public void setPropertyChangeListener(
			final IPropertyChangeListener propertyChangeListener) {
		// Only editors added in createControl get the listener. If this runs before createControl,
		// the list is empty and nothing is registered.
		for (FieldEditor fieldEditor : fieldEditors) {
			fieldEditor.setPropertyChangeListener(propertyChangeListener);
		}

	}

	private void clearApplicationDataIfNeeded(ILaunchConfiguration configuration)
			throws CoreException {
		String clearDataString = configuration.getAttribute(CLEAR_DATA,
				MuleStudioPreferencePage.ActionDialogState.NEVER.name());
		// valueOf needs the attribute to hold one of the enum names, which is what performApply
		// writes.
		MuleStudioPreferencePage.ActionDialogState clearDataState = MuleStudioPreferencePage.ActionDialogState.valueOf(clearDataString);
		if (clearDataState.prompt()) {
			QuestionDialog dialog = QuestionDialog
					.show(
							"Clear Application Data",
							"Do you want to clear the application data?\n\n"
									+ "Note: You can also change this setting in the 'Run Configuration...' dialog.",
							"Remember decision", null, null);
			if (dialog.getStatus()) {
				doClearApplicationData(configuration);
			}
			// If the user ticks "Remember decision", a yes is stored as ALWAYS and a no as NEVER,
			// so later launches follow it without asking.
			if (dialog.getToggleState()) {
				String value = (dialog.getStatus() ? ActionDialogState.ALWAYS
						.name() : ActionDialogState.NEVER.name());
				// Changes go through a working copy, and doSave writes them back to the stored
				// configuration.
				ILaunchConfigurationWorkingCopy workingCopy = configuration
						.getWorkingCopy();
				workingCopy.setAttribute(CLEAR_DATA, value);
				workingCopy.doSave();
			}
		} else if (ActionDialogState.ALWAYS.equals(clearDataState)) {
			doClearApplicationData(configuration);
		}
	}

	private void doClearApplicationData(ILaunchConfiguration configuration)
			throws CoreException {
		// If the attribute is missing, the holder is given an empty list of project names.
		List<String> muleProjectNames = configuration.getAttribute(
				"mule-project-names",
				new ArrayList<String>());
		MuleProjectLaunchHolder holder = new MuleProjectLaunchHolder(
				muleProjectNames);
		// Clear the data of every project that takes part in the launch
		for (IMuleProject muleProject : holder.getAllLaunchProjects()) {
			RuntimeUtils.deleteApplicationDataFolder(muleProject);
		}
	}

}
