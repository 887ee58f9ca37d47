/*
 * Holds the console connection and application values entered in the export wizard and checks them
 * before deployment. Setters store raw values with no checking. validate tests them in a fixed
 * order and records a message for the first failure, and getSettingsError returns that message
 * until the next validation.
 */
package org.mule.tooling.mmc;

import org.apache.commons.lang.StringUtils;

public class MMCSettings
{

    /**
     * An application name containing any one of these characters is rejected by validate;
     * getAppNameWithoutInvalidCharacters removes the same set.
     */
    public static final String INVALID_MMC_APP_NAME_CHARS = "%<[:\\/*?\"<>|-+,]>. \t\n\r";
    private static final String INVALID_MMC_APP_NAME_CHARS_MESSAGE = "%<[:\\/*?\"'|-+,]>. \\t\\n\\r";
    private String settingsError = null;
    private String username;
    private String password;
    private String appName;
    private String appVersion;
    private String url;

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getAppName()
    {
        return appName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    /**
     * Checks URL, user name, password, application name and then the name's characters, stopping
     * at the first failure. Each call clears the previous error first, so a true result always
     * leaves getSettingsError returning null.
     */
    public boolean validate()
    {
        this.settingsError = null;
        if (StringUtils.isEmpty(this.url))
        {
            this.settingsError = "Enter URL.";
            return false;
        }
        if (StringUtils.isEmpty(this.username))
        {
            this.settingsError = "Enter user name.";
            return false;
        }
        if (StringUtils.isEmpty(this.password))
        {
            this.settingsError = "Enter password.";
            return false;
        }
        if (StringUtils.isEmpty(this.appName))
        {
            this.settingsError = "Enter application name.";
            return false;
        }
        if (!StringUtils.isEmpty(this.appName) && StringUtils.containsAny(this.appName, INVALID_MMC_APP_NAME_CHARS))
        {
            this.settingsError = "Application name cannot contain any of the following characters: "
                + INVALID_MMC_APP_NAME_CHARS_MESSAGE;
            return false;
        }
        return true;
    }

    /**
     * Identical to validate, including the way it overwrites settingsError.
     */
    public boolean isValid()
    {
        return this.validate();
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * Deletes every character from the invalid set rather than substituting it, e.g. 'my-app 1.0'
     * becomes 'myapp10'; a null name stays null.
     */
    public String getAppNameWithoutInvalidCharacters()
    {
        return StringUtils.replaceChars(getAppName(), INVALID_MMC_APP_NAME_CHARS, "");
    }

    public String getSettingsError()
    {
        return this.settingsError;
    }
}
