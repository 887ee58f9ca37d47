/*
 * Registers default values in the plugin preference store for the keys that the settings page
 * edits, plus a snapshot flag. The two boolean defaults come from constants in
 * ExchangePreferences, and the timeout and URL defaults are fixed here.
 */
package org.mule.tooling.templatesrepo.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.tooling.exchange.preferences.ExchangePreferences;
import org.mule.tooling.templatesrepo.Activator;

public class TemplatesNightlyPreferencesInitializer extends AbstractPreferenceInitializer {

    @Override
    public void initializeDefaultPreferences() {
        IPreferenceStore preferenceStore = Activator.getDefault().getPreferenceStore();
        // setDefault only sets the fallback value, so any value the user has saved still takes
        // precedence.
        preferenceStore.setDefault("url", getDefaultURL());
        preferenceStore.setDefault("show.deprecated.asset", ExchangePreferences.DEPRECATED_PROPERTY_ASSETS_DEFAULT);
        preferenceStore.setDefault("include.snapshots", ExchangePreferences.INCLUDE_API_SNAPSHOTS_DEFAULT);
        // 180 seconds, which lies inside the 1 to 3600 range the settings page accepts.
        preferenceStore.setDefault("publish.api.spec.to.exchange.timeout", 180);
    }

    private String getDefaultURL() {
        return "https://anypoint.garletia.com/exchange/#!/";
    }

}
