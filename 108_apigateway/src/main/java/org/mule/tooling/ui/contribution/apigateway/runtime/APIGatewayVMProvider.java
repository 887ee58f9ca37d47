/*
 * Builds JVM system-property flags for a Mule launch from stored API gateway platform preferences.
 * appendArguments reads the client id and secret and, only when both are non-empty, reads the
 * platform URIs and gatekeeper setting. It then passes each value to addArgumentIfNecessary, which
 * appends a quoted -D flag to the caller's shared buffer.
 */
package org.mule.tooling.ui.contribution.apigateway.runtime;

import org.apache.commons.lang.StringUtils;
import org.eclipse.debug.core.ILaunch;
import org.mule.tooling.runtime.launch.IMuleLaunchArgumentsProvider;
import org.mule.tooling.ui.contribution.apigateway.preferences.APIGatewayPreferences;

public class APIGatewayVMProvider implements IMuleLaunchArgumentsProvider {

    public void appendArguments(StringBuffer sb, ILaunch iLaunch) {
        APIGatewayPreferences muleStudioPreference = new APIGatewayPreferences();

        String platformApiClientId = muleStudioPreference.getPlatformApiClientId();
        String platformApiClientSecret = muleStudioPreference.getPlatformApiClientSecret();

        // If either credential is null or empty, nothing is appended, not even the URIs or
        // gatekeeper value.
        if(!StringUtils.isEmpty(platformApiClientId) && !StringUtils.isEmpty(platformApiClientSecret)){
            String platformUri = muleStudioPreference.getPlatformUri();
            String analyticsUri = muleStudioPreference.getPlatformAnalyticsUri();
            String gatekepperState = muleStudioPreference.getApiGatewayPlatformGatekeeper();

            addArgumentIfNecessary(sb, "anypoint.platform.client_id", platformApiClientId);
            addArgumentIfNecessary(sb, "anypoint.platform.client_secret", platformApiClientSecret);
            addArgumentIfNecessary(sb, "anypoint.platform.base_uri", platformUri);
            addArgumentIfNecessary(sb, "anypoint.platform.analytics_base_uri", analyticsUri);
            addArgumentIfNecessary(sb, "anypoint.platform.gatekeeper", gatekepperState);
        }
    }

    // Appends the system property only if the arguments don't already mention it.
    private void addArgumentIfNecessary(StringBuffer sb, String argId, String argValue) {
        // A plain substring search over the whole buffer, so any value already supplied earlier in
        // the launch arguments takes precedence over the preference.
        if (sb.indexOf(argId) == -1) {
            // For an id of a.b and value x, this appends -Da.b="x" after a leading space.
            sb.append(" -D" + argId + "=\"" + argValue + "\"");
        }
    }

}
