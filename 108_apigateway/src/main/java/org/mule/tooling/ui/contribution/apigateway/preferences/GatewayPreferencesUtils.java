/*
 * Sets store defaults for the platform and analytics base URIs from whichever gateway URLs
 * PlatformUrls reports as active at call time; the preferences initializer calls it.
 */
package org.mule.tooling.ui.contribution.apigateway.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.tooling.core.auth.PlatformUrls;

public class GatewayPreferencesUtils {

    public static void setDefaultsUrls(IPreferenceStore preferenceStore) {
        preferenceStore.setDefault("anypoint.platform.base_uri", PlatformUrls.getActiveGatewayPlatformUrl());
        preferenceStore.setDefault("anypoint.platform.analytics_base_uri",
                                   PlatformUrls.getActiveGatewayAnalyticsUrl());
    }
}
