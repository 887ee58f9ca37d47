/*
 * Holds what a deployment needs: target URL, domain, description, worker count, runtime version
 * and an ordered map of extra properties. Validation is delegated to a lazily created validator
 * that reads these same values back on every check. The URL starts at the built-in default and is
 * then overridden at construction, first by a system property and then by a stored preference.
 */
package org.mule.tooling.ion;

import com.google.common.base.Joiner;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.ui.authentication.AuthenticationActivator;

public class CloudHubSettings {
	public static final String DEFAULT_URL = "https://anypoint.garletia.com/cloudhub";
	private static final String DEFAULT_URL_LABEL = "https://cloudhub.io";

	public static final String QA_DEFAULT_URL = "https://qa.anypoint.garletia.com/cloudhub";
	private static final String QA_DEFAULT_URL_LABEL = "https://qa.cloudhub.io";
	
	/**
	 * Maps each known service URL to a shorter display label; getUrlLabel falls back to the raw
	 * URL for any URL not listed here.
	 */
	private static final Map<String,String> CH_ENVIRONMENTS = new HashMap<String, String>();
	static {
		CH_ENVIRONMENTS.put(DEFAULT_URL, DEFAULT_URL_LABEL);
		CH_ENVIRONMENTS.put(QA_DEFAULT_URL, QA_DEFAULT_URL_LABEL);
	}

	/**
	 * Keeps properties in insertion order; adding a key again replaces its value but keeps its
	 * original position.
	 */
	private final Map<String, String> properties = new LinkedHashMap<String, String>();

	private String url = DEFAULT_URL;
	private String username;
	private String password;
	private String domain;
	private String description = "";
	private String muleVersion = "3.3.0";
	private int workers = 1;
	private CloudHubSettingsValidator validator;
	private String environment;
	
	/**
	 * The preference is read second, so a non-blank preference wins over the system property when
	 * both are set.
	 */
	public CloudHubSettings(){
		this.initUrlFromSystemProperties();
		this.initUrlFromPreferences();
	}

	private void initUrlFromPreferences() {
		// An empty or whitespace-only preference leaves the URL from the previous step untouched.
		String urlFromPref = AuthenticationActivator.getDefault().getPreferenceStore().getString("DEFAULT_CLOUDHUB_URL");
		if(StringUtils.isNotBlank(urlFromPref)){
			this.setUrl(urlFromPref);
		}
		
	}

	private void initUrlFromSystemProperties() {
		String overrideUrl = System.getProperty("cloudhub.url");
		// Any non-null value is taken, even an empty string, which then fails validation with the
		// URL message.
		if (overrideUrl != null) {
			setUrl(overrideUrl);
		}
	}

	/**
	 * Created once and kept, so a connection error set through this object stays visible to later
	 * hasConnectionError calls.
	 */
	private CloudHubSettingsValidator getValidator() {
		if (validator == null) {
			validator = new CloudHubSettingsValidator(this);
		}
		return validator;
	}

	public boolean isValid() {

		return getValidator().isValid();
	}

	public String getErrorMessage() {
		return getValidator().getFirstError();
	}

	/**
	 * Joins every current error with newlines: an empty URL and an empty domain give two lines,
	 * and no errors give an empty string.
	 */
	public String getSettingErrorsString() {
		List<String> errors = getValidator().collectErrors();
		String errorsString = Joiner.on('\n').join(errors);
		return errorsString;
	}

	public String getMuleVersion() {
		return muleVersion;
	}

	public void setMuleVersion(String muleVersion) {
		this.muleVersion = muleVersion;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void addProperties(Map<String, String> newProperties) {
		properties.putAll(newProperties);
	}

	public void addProperty(String key, String value) {
		properties.put(key, value);
	}

	public void clearProperties() {
		properties.clear();
	}

	public void removeProperty(String key) {
		properties.remove(key);
	}

	/**
	 * With the default URL this returns its short label; with a custom URL it returns that URL
	 * unchanged.
	 */
	public String getUrlLabel() {
		String urlLabel = CH_ENVIRONMENTS.get(this.getUrl());
		return (urlLabel != null ? urlLabel : this.getUrl());
	}
	
	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public String getEnvironment() {
		return environment;
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getWorkers() {
		return workers;
	}

	public void setWorkers(int workers) {
		this.workers = workers;
	}

	public boolean hasConnectionError() {
		return getValidator().hasConnectionError();
	}

	public void setConnectionError(String errorMessage) {
		getValidator().setConnectionError(errorMessage);
	}
}
