/*
 * Maps the "openInStudio" action and its parameters to an OpenInStudioUrl. Only the url key is
 * declared required. The runtime version is read when present and is null otherwise, because
 * Properties.getProperty returns null for a missing key.
 */
package org.mule.tooling.templatesrepo.urls;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class OpenInStudioUrlProvider extends BaseStudioUrlProvider {
	
	public static final String ACTION_NAME = "openInStudio";
	public static final String URL_PARAMETER_KEY = "url";
	public static final String RUNTIME_PARAMETER_KEY = "runtimeVersion";

	@Override
	public String getActionName() {
		return ACTION_NAME;
	}

	@Override
	protected List<String> getRequiredParameterKeys() {
		return Arrays.asList(URL_PARAMETER_KEY);
	}

	@Override
	protected BaseStudioUrl doCreateStudioUrl(String actionName, Properties parameters) {
		// Both values are read straight from the parameters with no trimming or checks, so an
		// absent runtimeVersion is passed on as null.
		return new OpenInStudioUrl(parameters.getProperty(URL_PARAMETER_KEY), parameters.getProperty(RUNTIME_PARAMETER_KEY));
	}

}
