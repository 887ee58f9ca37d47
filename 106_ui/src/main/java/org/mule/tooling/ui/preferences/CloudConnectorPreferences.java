package org.mule.tooling.ui.preferences;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.preferences.MuleStudioPreferencePage.ActionDialogState;

/**
 * This class represents a preference page that is contributed to the
 * Preferences dialog. By subclassing <samp>FieldEditorPreferencePage</samp>, we
 * can use the field support built into JFace that allows us to create a page
 * that is small and knows how to save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They are stored in the
 * preference store that belongs to the main plug-in class. That way,
 * preferences can be accessed directly via the preference store.
 */

public class CloudConnectorPreferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage{
	/**
	 * Preference key; the stored value is one of the ActionDialogState names that the radio group
	 * below writes.
	 */
	public static final String CC_VERSION_PROBLEM = "cc_version_problem_inform";
	public CloudConnectorPreferences() {
		// GRID lays the field editors out in a grid whose column count follows the editors added.
		super(GRID);
	}

	public void init(IWorkbench workbench) {
		// Values go to the UI plug-in's store, the same store MuleStudioPreferencePage and
		// MuleStudioPreference use.
		setPreferenceStore(MuleUIPlugin.getDefault().getPreferenceStore());
		// In SWT label text a single "&" marks a mnemonic, so "&&" shows one literal ampersand.
		setDescription("Connectors && Installable Extensions");
	}

	/**
	 * Creates the field editors. Field editors are abstractions of the common
	 * GUI blocks needed to manipulate various types of preferences. Each field
	 * editor knows how to save and restore itself.
	 */
	@Override
	protected void createFieldEditors() {
		Composite extensionsGroup = new Composite(getFieldEditorParent(), SWT.NONE);
		
		// true wraps the radio buttons in a titled group frame instead of a bare label.
		boolean useGroup = true;
		addValidateCcVersionsPreference(extensionsGroup, useGroup);
		
		
		// The layout is applied after the field editor has created its controls inside the
		// composite. Spanning two columns and grabbing horizontal space makes it stretch across
		// the page grid.
		GridLayoutFactory.fillDefaults().applyTo(extensionsGroup);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BEGINNING).span(2, 1).grab(true, false).applyTo(extensionsGroup);
	}

	private void addValidateCcVersionsPreference(Composite parent, boolean useGroup) {
		String[][] labelAndValues = new String[][] {
				{ "Prompt", ActionDialogState.PROMPT.name() },
				{ "Always", ActionDialogState.ALWAYS.name() },
				{ "Never", ActionDialogState.NEVER.name() } };
		// The 3 is the number of radio columns, so Prompt, Always and Never sit on one row.
		addField(new RadioGroupFieldEditor(CC_VERSION_PROBLEM, "&Validate Connector and ESB versions", 3, labelAndValues, parent, useGroup));
	}

}
