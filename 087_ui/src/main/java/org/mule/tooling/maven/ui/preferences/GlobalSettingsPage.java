/*
 * Specializes the servers settings page for the global Maven settings file, taking the default
 * file from MavenCore. The add button is enabled only when the selected file is writable and
 * either embedded Maven is off or the override box is checked. A warning message explains the
 * current state. A change to the embedded Maven preference, seen by the store listener, and the
 * page becoming visible both refresh the button, the message and the server list. Edits to the
 * override checkbox or path refresh only the button and the message. The store listener is added
 * in initPreferenceListeners and removed in dispose.
 */
package org.mule.tooling.maven.ui.preferences;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.xml.sax.SAXException;

public class GlobalSettingsPage extends ServersSettingsPage {

	private static final String CHANGES_IN_GLOBAL_SETTINGS_AFFECT_OTHERS = "Any changes made to the global settings may affect other users";
	private final static int WARNING_DIALOG_STYLE = IMessageProvider.WARNING;
	private final static String NOT_WRITE_PERMISSIONS = "You don't have write permissions for this file.";
	private final static String CANNOT_EDIT_GLOBAL_SETTINGS_USING_EMBEDDED_MAVEN = "You cannot edit global settings file when using an embedded Maven installation.";
	private static final String PAGE_INTRO = "Manage the servers used in the global settings.";
	private static final String OVERRIDE_GLOBAL_SETTINGS_PATH_LABEL = "Override global settings path";
	private static final String PATH_TO_GLOBAL_SETTINGS_XML_LABEL = "Path to global settings.xml";

	/**
	 * Reacts only to the embedded Maven key; any other preference change in the store is ignored.
	 */
	private IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if ("mule_core_plugin_preference_maven_embedded".equals(event.getProperty())) {
				addButton.setEnabled(calculateEditButtonsEnabled(overrideCheckbox));
				setWarningMessage(overrideCheckbox);
				getAndShowServers();
			}
		}
	};

	/**
	 * Default constructor
	 */
	public GlobalSettingsPage() throws SAXException, IOException {
		super(PAGE_INTRO, "mule_core_plugin_preference_maven_override_global_settings",
				OVERRIDE_GLOBAL_SETTINGS_PATH_LABEL, "mule_core_plugin_preference_maven_override_global_settings_path",
				PATH_TO_GLOBAL_SETTINGS_XML_LABEL);
	}

	@Override
	Optional<File> getDefaultFile() {
		return MavenCore.getGlobalSettingsFile();
	}

	@Override
	boolean calculateEditButtonsEnabled(boolean overrideCheckbox) {

		boolean useEmbeddedMavenCheckbox = preferenceStore.getBoolean("mule_core_plugin_preference_maven_embedded");
		boolean writePermission = checkSettingsFileHasWritePermission();
		// Worked cases: a writable file with embedded Maven off gives true. A writable file with
		// embedded Maven on also needs the override box checked. An unwritable or absent file
		// always gives false.
		if (writePermission && (!useEmbeddedMavenCheckbox || overrideCheckbox)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void dispose() {
		preferenceStore.removePropertyChangeListener(propertyChangeListener);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			addButton.setEnabled(calculateEditButtonsEnabled(overrideCheckbox));
			setWarningMessage(overrideCheckbox);
			getAndShowServers();
		}
	}

	private void setWarningMessage(boolean overrideCheckbox) {
		boolean fileHasPermission = checkSettingsFileHasWritePermission();
		// The embedded Maven warning takes precedence over the permission warning. The general
		// warning about shared settings shows only when neither applies.
		if (preferenceStore.getBoolean("mule_core_plugin_preference_maven_embedded") && !overrideCheckbox) {
			setMessage(CANNOT_EDIT_GLOBAL_SETTINGS_USING_EMBEDDED_MAVEN, WARNING_DIALOG_STYLE);
		} else if (!fileHasPermission) {
			setMessage(NOT_WRITE_PERMISSIONS, WARNING_DIALOG_STYLE);
		} else {
			setMessage(CHANGES_IN_GLOBAL_SETTINGS_AFFECT_OTHERS, WARNING_DIALOG_STYLE);
		}
	}

	private boolean checkSettingsFileHasWritePermission() {
		Optional<File> settings = getSelectedSettingsFile();
		// An empty Optional counts as not writable, so an absent settings file disables editing.
		return settings.isPresent() ? settings.get().canWrite() : false;
	}

	@Override
	void initPreferenceListeners(IPreferenceStore preferenceStore) {
		preferenceStore.addPropertyChangeListener(propertyChangeListener);
	}

	@Override
	public void valueChanged(String preference, Object arg) {
		super.valueChanged(preference, arg);
		if (preference.equals(overrideCheckboxId)) {
			setWarningMessage((Boolean) arg);
			addButton.setEnabled(calculateEditButtonsEnabled((Boolean) arg));
		}

		// A path edit is handled as if the override box were checked, so both checks run with true
		// rather than the checkbox state.
		if (preference.equals(settingsFilePathId)) {
			setWarningMessage(true);
			addButton.setEnabled(calculateEditButtonsEnabled(true));
		}
	}

}
