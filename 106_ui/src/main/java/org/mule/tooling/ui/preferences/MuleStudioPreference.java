/*
 * Read-only accessors over the UI plugin's preference store. Each one fetches the store and reads
 * a single key on every call, so values always reflect the latest saved setting.
 * getDefaultRuntimeSelection also writes: when the stored runtime id no longer resolves to a
 * server definition, it resets that key to the initializer's default id and resolves that id
 * instead.
 */
package org.mule.tooling.ui.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.preferences.MuleStudioPreferencePage.ActionDialogState;

public class MuleStudioPreference {

	public int getDatasenseLevelsOfRecursion() {
		IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();

		// IPreferenceStore returns 0 for an int key that has neither a value nor a default.
		return preferenceStore.getInt("datasense.levels.recursion");
	}
	
	/**
	 * Unlike the other accessors, this one is static and needs no instance.
	 */
	public static int getDatasenseTimeoutInSeconds() {
		IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();

		return preferenceStore.getInt("datasense.timeout");
	}

	public IServerDefinition getDefaultRuntimeSelection() {
		String defaultRuntimeSelectionId = getDefaultRuntimeSelectionId();
		IServerDefinition defaultServerDefinition = MuleCorePlugin.getServerManager().getServerDefinition(defaultRuntimeSelectionId);
		
		if (defaultServerDefinition == null) {
			String defaultRuntimeId = MuleStudioPreferencesInitializer.getDefaultRuntimeId();
			IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();
			// The fallback id is registered as the default before the reset, so from now on the
			// stored selection reads back as that id.
			preferenceStore.setDefault("default_mule_runtime_selection", defaultRuntimeId);
			preferenceStore.setToDefault("default_mule_runtime_selection");
			// This can still be null when the fallback id has no definition either.
			defaultServerDefinition = MuleCorePlugin.getServerManager().getServerDefinition(defaultRuntimeId);
		}

		return defaultServerDefinition;
	}

	public String getDefaultRuntimeSelectionId() {
		IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();

		return preferenceStore.getString("default_mule_runtime_selection");
	}

	public boolean shouldWarnUserOfServerMismatch() {
		IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();
		// True only for the exact string "PROMPT"; NEVER, or an unset key read as the empty
		// string, gives false.
		return preferenceStore.getString(MuleStudioPreferencePage.WARN_SERVER_MISMATCH_AT_LAUNCH).equals(ActionDialogState.PROMPT.name());
	}

	public boolean isPaletteInverted() {
		IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();
		return preferenceStore.getBoolean(MuleStudioPreferencePage.PALETTE_INVERTED);
	}
	
	public boolean showPaletteToolTips() {
		IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();
		return preferenceStore.getBoolean(MuleStudioPreferencePage.PALETTE_TOOL_TIPS);
	}

	public boolean isNewLauncherEnabled() {
		IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();
		return preferenceStore.getBoolean(MuleStudioPreferencePage.USE_NEW_LAUNCHER);
	}

	public int getAgentPort() {
		IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();
		return preferenceStore.getInt(MuleStudioPreferencePage.NEW_LAUNCHER_AGENT_PORT);
	}
}
