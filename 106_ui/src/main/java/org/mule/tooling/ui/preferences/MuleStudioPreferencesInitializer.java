/*
 * Registers default values for the plugin's preference keys and adjusts one external XML validator
 * when the platform asks for defaults. initializeDefaultPreferences sets defaults on the UI
 * plugin's store and ensures the API dependencies flag exists in the login preferences. It then
 * calls initializeXmlPreferences, which turns off build and manual validation for one validator
 * and saves the whole validator list. getDefaultRuntimeId is a separate static helper that picks
 * one registered server definition by its sort order.
 */
package org.mule.tooling.ui.preferences;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.wst.validation.ValidationFramework;
import org.eclipse.wst.validation.Validator;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.auth.LoginManager;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.ui.MuleUIPlugin;

public class MuleStudioPreferencesInitializer extends AbstractPreferenceInitializer {

    private static final String WST_XML_PLUGIN = "org.eclipse.wst.xml.core.xml";

    @Override
    public void initializeDefaultPreferences() {
        // setDefault only defines the fallback value; a value the user has stored is kept, so this
        // is safe to run every time defaults are requested.
        IPreferenceStore store = MuleUIPlugin.getDefault().getPreferenceStore();
        store.setDefault("beta_agreement_choice", false);
        store.setDefault("no_validation_xsd_xml", true);
        store.setDefault("no_parsing_xml", false);
        store.setDefault("create_git_ignore", true);
        store.setDefault("palette_tool_tips", true);

        store.setDefault("datasense.levels.recursion", 1);
        store.setDefault("datasense.timeout", 180);
        store.setDefault("use_new_launcher", false);
        store.setDefault("new_launcher_agent_port", 9999);
        // These three keys hold the enum constant's name rather than a boolean, so readers must
        // convert the string back with ActionDialogState.valueOf.
        store.setDefault("warn_server_mismatch_at_launch", MuleStudioPreferencePage.ActionDialogState.PROMPT.name());
        store.setDefault("replace_doc_id_when_paste", MuleStudioPreferencePage.ActionDialogState.PROMPT.name());
        store.setDefault("show_mule_properties_view_on_selection", true);
        // Evaluates to 1,048,576.
        store.setDefault("max_config_filesize", 1 * 1024 * 1024);
        store.setDefault("add_exchange_repositories_to pom", true);
        store.setDefault("studio.perspective.switch.project.mule", "prompt");
        store.setDefault("studio.perspective.switch.project.api", "prompt");
        store.setDefault("studio.perspective.switch.project.java", "prompt");
        store.setDefault("show_selection_api_on_new_project", true);
        store.setDefault("add_suffix_to_cloned_entities", true);
        store.setDefault("enable_fips_support", false);
        store.setDefault("fips_mode", "fips140-2");
        store.setDefault("update_runtime_version_in_mule_artifact", MuleStudioPreferencePage.ActionDialogState.PROMPT.name());

        // Persist the current value (or true if absent) so the key always exists
        boolean defaultIfNotPresent = LoginManager.getPreferences().getBoolean("org.mule.tooling.ui.properties.enable.api.dependencies", true);
        LoginManager.getPreferences().putBoolean("org.mule.tooling.ui.properties.enable.api.dependencies", defaultIfNotPresent);

        // Runs on every default initialization, so any manual change to the validator's build or
        // manual setting is overwritten each time.
        initializeXmlPreferences();
    }

    // Disables build and manual validation of the WST XML validator
    private void initializeXmlPreferences() {
        try {
            ValidationFramework vf = ValidationFramework.getDefault();
            Validator[] vals = vf.getValidators();
            // Matches on the exact validator id; no other validator in the array is changed.
            for (Validator v : vals) {
                if (WST_XML_PLUGIN.equals(v.getId())) {
                    v.setBuildValidation(false);
                    v.setManualValidation(false);
                }
            }
            // The whole array is saved, including unchanged validators, because the framework
            // persists the list given to it.
            vf.saveValidators(vals);
        } catch (InvocationTargetException e) {
            MuleCorePlugin.logError("Cannot set default xml validation preferences", e);
        }
    }

    public static String getDefaultRuntimeId() {
        // Copied into a new list so sorting and reversing do not touch the collection held by the
        // server manager.
        List<IServerDefinition> serverDefinitions = new ArrayList<>(MuleCorePlugin.getServerManager().getServerDefinitions());
        Collections.sort(serverDefinitions);
        // After the natural sort and reverse, index 0 is the greatest definition by its compareTo;
        // an empty list makes get(0) throw IndexOutOfBoundsException.
        Collections.reverse(serverDefinitions);
        IServerDefinition defaultRuntime = serverDefinitions.get(0);
        return defaultRuntime.getId();
    }
}
