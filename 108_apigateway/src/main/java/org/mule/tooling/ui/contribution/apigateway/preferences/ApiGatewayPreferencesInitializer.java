/*
 * Registers defaults in this plugin's preference store: the two platform URLs come from
 * GatewayPreferencesUtils, and the gatekeeper level defaults to "disabled", one of the values
 * offered by the preference page's combo.
 */
package org.mule.tooling.ui.contribution.apigateway.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.tooling.ui.contribution.apigateway.Activator;

public class ApiGatewayPreferencesInitializer extends AbstractPreferenceInitializer {

    @Override
    public void initializeDefaultPreferences() {
        IPreferenceStore preferenceStore = getPreferenceStore();

        GatewayPreferencesUtils.setDefaultsUrls(preferenceStore);
        preferenceStore.setDefault("anypoint.platform.gatekeeper", "disabled");
    }

    private IPreferenceStore getPreferenceStore() {
        return Activator.getDefault().getPreferenceStore();
    }

}
