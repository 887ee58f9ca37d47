/*
 * Gives the Exchange preferences their default values in the plugin's preference store. The
 * default URL comes from the platform default, and the override flag is off, so the page's default
 * URL is used until the user turns the override on.
 */
package org.mule.tooling.templatesrepo.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.tooling.core.auth.PlatformUrls;
import org.mule.tooling.templatesrepo.Activator;

/**
 * Class used to initialize default preference values.
 */
public class ExchangePreferencesInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#
	 * initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// This default is what the store returns for the URL when no value has been saved.
		store.setDefault(ExchangePreferences.URL_ID, getDefaultURL());
		store.setDefault(ExchangePreferences.OVERRIDE_URL, Boolean.FALSE);
	}

	private String getDefaultURL() {
		return PlatformUrls.getDefaultExchangeUrl();
	}
}
