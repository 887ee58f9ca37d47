/*
 * Checks a settings object on demand: each call rebuilds the error list from the current URL and
 * domain, so results follow later edits. A connection error is stored separately and never enters
 * that list.
 */
package org.mule.tooling.ion;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CloudHubSettingsValidator {
	private final CloudHubSettings settings;
	private String connectionError = null;

	public CloudHubSettingsValidator(CloudHubSettings settings) {
		this.settings = settings;
	}

	public void setConnectionError(String errorMessage) {
		this.connectionError = errorMessage;
	}

	public boolean hasConnectionError() {
		// Null and empty messages both count as no error.
		return StringUtils.isNotEmpty(connectionError);
	}


	public List<String> collectErrors() {
		List<String> errors = Lists.newArrayList();
		String url = settings.getUrl();
		if (StringUtils.isEmpty(url)) {
			errors.add("Enter CloudHub URL. You can specify a valid URL in Preferences -> Anypoint Studio -> CloudHub or using the -Dcloudhub.url parameter when starting Studio");
		}

				
		if (StringUtils.isEmpty(settings.getDomain())) {
			errors.add("Domain can't be empty");
		}
		return errors;
	}

	public String getFirstError() {
		List<String> errors = collectErrors();
		// Returns null when nothing is wrong; when both checks fail, the URL message comes first.
		return errors != null && errors.size() > 0 ? errors.get(0) : null;
	}

	public boolean isValid() {
		return collectErrors().isEmpty();
	}
}
