/*
 * Sets the default of the WSDL cache preference to true in the plugin's preference store, so
 * caching is on until the user unchecks it on the preference page.
 */
package org.mule.tooling.webservice.consumer.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.tooling.webservice.consumer.WSCPlugin;

public class CachePreferencesInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore preferenceStore = WSCPlugin.getDefault().getPreferenceStore();
		preferenceStore.setDefault(CachePreferencesContributionProvider.ENABLE_CACHE_PREFERENCE, true);
	}

}
