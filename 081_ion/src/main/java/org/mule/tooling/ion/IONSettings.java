/*
 * Holds the connection and domain settings for an iON deployment and checks them before use. The
 * base URL starts from a built-in default. It is then replaced from a bundled properties resource
 * and after that from the ion.url system property, so each later source wins. validate collects
 * every problem into a list, which getSettingErrorsString joins for display. That list reflects
 * the most recent validate or isValid call.
 */
package org.mule.tooling.ion;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.core.MuleCorePlugin;

public class IONSettings {

    private static final String DEFAULT_ION_URL = "https://muleion.com";

    private final List<String> settingsErrors;
    /**
     * This LinkedHashMap is handed out directly by getProperties, so callers fill it in place, and
     * JSON built from it keeps insertion order.
     */
    private final Map<String, String> properties;
    private String url = DEFAULT_ION_URL;
    private String username;
    private String password;
    private String domain;
    private String description = "";
    private String muleVersion = "3.3.0";
    private Properties configProp = new Properties();

    public IONSettings() {
        settingsErrors = new ArrayList<String>();
        properties = new LinkedHashMap<String, String>();
        // The system property is read second so that it overrides the value from the resource
        // file.
        initUrlFromPropertiesFile();
        initUrlFromSystemProperties();
    }
    
    private void initUrlFromPropertiesFile(){
        try {
            // The resource name is relative to this class's package. If the resource is absent,
            // the null stream makes load throw, the error is logged, and the default URL stays.
            InputStream inStream = this.getClass().getResourceAsStream("ionSettings.properties");
            configProp.load(inStream);
            String overrideUrl=configProp.getProperty("DEFAULT_ION_URL");
            // If the file loads but has no DEFAULT_ION_URL key, getProperty returns null and url
            // becomes null, which validate then reports as an invalid URL.
            setUrl(overrideUrl);
		} catch (Exception ex) {
	        IStatus status = new Status(IStatus.ERROR, "org.mule.tooling.ion", "Error loading iON settings properties file", ex);
		    MuleCorePlugin.getLog().log(status);
		}
    }

    private void initUrlFromSystemProperties(){
    	String overrideUrl = System.getProperty("ion.url");
    	if (overrideUrl!=null){
    		setUrl(overrideUrl);
    	}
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

    public boolean validate() {
        // Clearing first keeps errors from an earlier run from piling up.
        settingsErrors.clear();
        boolean isValid = true;

        if (StringUtils.isEmpty(url)) {
            settingsErrors.add("Invalid iON URL. You can specify a valid URL using the -Dion.url parameter when starting Studio");
            isValid = false;
        }
        // The name must be 3 to 255 characters: one letter or digit, then 1 to 253 letters, digits
        // or dashes, then one letter or digit. "my-app" passes, while "ab" and "-app" fail. An
        // empty domain skips this check and is reported only by the empty-domain check below.
        if (!StringUtils.isEmpty(domain) && !domain.matches("^[a-zA-Z0-9][a-zA-Z0-9-]{1,253}[a-zA-Z0-9]$")) {
            settingsErrors.add("Invalid domain name. It must begin with a letter and allows only letters, numbers and dashes.");
            isValid = false;
        }
        if(StringUtils.isEmpty(username)) {
            settingsErrors.add("Empty user name.");
            isValid = false;                    
        }
        if(StringUtils.isEmpty(password)) {
            settingsErrors.add("Empty password.");
            isValid = false;                    
        }
        if(StringUtils.isEmpty(domain)) {
            settingsErrors.add("Empty domain.");
            isValid = false;                    
        }
        return isValid;
    }

    public boolean isValid() {
        // Runs the full validation on each call, refreshing the error list as a side effect.
        return validate();
    }

    public String getSettingErrorsString() {
        StringBuffer errors = new StringBuffer();
        for (String error : settingsErrors) {
            errors.append(error).append("\n");
        }
        return errors.toString();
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

}
