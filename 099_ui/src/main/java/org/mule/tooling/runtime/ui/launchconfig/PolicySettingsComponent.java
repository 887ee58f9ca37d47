/*
 * Adds a "Policy Settings" group with one checkbox to a launch configuration tab and keeps its
 * state in the configuration's "show-xml" attribute. The checkbox is a BooleanFieldEditor backed
 * by a private in-memory PreferenceStore. Initializing copies the attribute into the store and
 * then into the editor, and applying goes the other way. createControl must run before the other
 * methods, because the editor and store are created only there.
 */
package org.mule.tooling.runtime.ui.launchconfig;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.ui.launchConfiguration.extensible.LaunchConfigPartExtension;

public class PolicySettingsComponent implements LaunchConfigPartExtension {

	private static final String FINAL_XML_TEXT = "Show generated API policy file";
	private static final String XML_PREFERENCE = "finalXML";
	private PreferenceStore storeXml;
	private BooleanFieldEditor finalXml;	

	@Override
	public Control createControl(Composite parent) {
		Group policySettingsGroup = new Group(parent, SWT.NONE);
		policySettingsGroup.setLayout(new GridLayout(1, false));
		policySettingsGroup.setText("Policy Settings:");
		policySettingsGroup.setFont(parent.getFont());
		GridData policySettingsGridData = new GridData(GridData.FILL_HORIZONTAL);
	    policySettingsGridData.horizontalSpan = 1;
	    policySettingsGroup.setLayoutData(policySettingsGridData);
	    finalXml = new BooleanFieldEditor(XML_PREFERENCE, FINAL_XML_TEXT, policySettingsGroup);
	    storeXml = new PreferenceStore();
	    // The store starts with the key set to false, so load() shows an unchecked box until a
	    // configuration supplies a value.
	    storeXml.setValue(XML_PREFERENCE, false);
	    finalXml.setPreferenceStore(storeXml);
	    finalXml.load();
		return policySettingsGroup;
	}

	@Override
	public void runPreLaunchConfigActions(ILaunchConfiguration configuration) {
	}

	@Override
	public void runPostLaunchConfigActions(ILaunchConfiguration configuration) {
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			// The store's current value is the fallback, so a configuration without "show-xml"
			// keeps what the checkbox last showed instead of resetting it.
			storeXml.setValue(XML_PREFERENCE,
					configuration.getAttribute("show-xml", storeXml.getBoolean(XML_PREFERENCE)));
			finalXml.load();
		} catch (CoreException e) {
			MuleCorePlugin.logError("Failed to store final xml check state", e);
			e.printStackTrace();
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// store() copies the checkbox state into the store first, keeping the store in step with
		// the value written as "show-xml".
		finalXml.store();
		configuration.setAttribute("show-xml", finalXml.getBooleanValue());
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
	}

	@Override
	public void setPropertyChangeListener(IPropertyChangeListener propertyChangeListener) {
		// Changes are reported through the field editor's own listener hook.
		finalXml.setPropertyChangeListener(propertyChangeListener);
	}

	@Override
	public void dispose() {
	}

}
