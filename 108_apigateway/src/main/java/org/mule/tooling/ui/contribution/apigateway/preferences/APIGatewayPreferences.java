/*
 * Reads gateway platform settings from an Eclipse preference store: client id, client secret,
 * gatekeeper setting, and the platform and analytics URIs. When the override flag is off, the URI
 * getters return the active URLs from PlatformUrls instead of the stored values, and loadUrls
 * copies those active URLs into the store. When the flag is on, the stored values are returned
 * untouched.
 */
package org.mule.tooling.ui.contribution.apigateway.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.tooling.core.auth.PlatformUrls;
import org.mule.tooling.ui.contribution.apigateway.Activator;

public class APIGatewayPreferences {

    public static final String API_PLATFORM_SERVER_URI = "anypoint.platform.base_uri";
    public static final String ANALYTICS_SERVER_URI = "anypoint.platform.analytics_base_uri";

    public static final String PLATFORM_DEFAULT_URI = "https://anypoint.garletia.com/";
    public static final String ANALYTICS_DEFAULT_URI = "https://analytics-ingest.anypoint.garletia.com";
	public static final String API_MANAGER_CLIENT_ID = "anypoint.platform.client_id";
    public static final String API_MANAGER_CLIENT_SECRET = "anypoint.platform.client_secret";
    public static final String OVERRIDE_URLS = "anypoint.platform.override_urls";
    public static final String API_GATEWAY_PLATFORM_GATEKEEPER = "anypoint.platform.gatekeeper";

    private IPreferenceStore preferenceStore;

    /**
     * This constructor syncs the stored URLs with the active ones at once, while the no-argument
     * constructor does not.
     */
    public APIGatewayPreferences(IPreferenceStore prefStore) {
    	this.preferenceStore = prefStore;
    	loadUrlsFromPreferenceStore();
	}
    
    public APIGatewayPreferences() {
        // Requires the plugin to be started; before that, getDefault returns null and this line
        // throws.
        preferenceStore = Activator.getDefault().getPreferenceStore();
	}

	public String getPlatformApiClientId() {
        return this.preferenceStore.getString(API_MANAGER_CLIENT_ID);
    }

    public String getPlatformApiClientSecret() {
        return this.preferenceStore.getString(API_MANAGER_CLIENT_SECRET);
    }

    public String getPlatformUri() {
        if (areUrlsOverriden()) {
            return this.preferenceStore.getString(API_PLATFORM_SERVER_URI);
        }
        return PlatformUrls.getActiveGatewayPlatformUrl();
    }

    public String getPlatformAnalyticsUri() {
        if (areUrlsOverriden()) {
            return this.preferenceStore.getString(ANALYTICS_SERVER_URI);
        }
        return PlatformUrls.getActiveGatewayAnalyticsUrl();
    }

    /**
     * getBoolean yields false for an unset key, so URLs count as not overridden by default.
     */
    public Boolean areUrlsOverriden() {
        return this.preferenceStore.getBoolean(OVERRIDE_URLS);
    }

    public void loadUrlsFromPreferenceStore() {
        loadUrls(areUrlsOverriden());
    }

    /**
     * With overriding on, the stored URIs are left as the user set them; with it off, they are
     * overwritten on each call.
     */
    public void loadUrls(boolean overrideUrls) {
        if (!overrideUrls) {
            this.preferenceStore.setValue(API_PLATFORM_SERVER_URI, PlatformUrls.getActiveGatewayPlatformUrl());
            this.preferenceStore.setValue(ANALYTICS_SERVER_URI, PlatformUrls.getActiveGatewayAnalyticsUrl());
        }
    }
    
    public String getApiGatewayPlatformGatekeeper() {
        return this.preferenceStore.getString(API_GATEWAY_PLATFORM_GATEKEEPER);
    }
}
