package org.mule.tooling.ui.widgets.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StudioTheme {

    private String            themeId;
    private String            basePath;
    private String            plugin;

    /**
     * Captures from "theme" onward, preceded by any character. For example,
     * "org.mule.tooling.ui.theme.light" gives "theme.light".
     */
    private static final String nameRegex = ".*.(theme.\\w*)";
    private static final Pattern pattern = Pattern.compile(nameRegex);
    /**
     * Group 1 is the first image(s) or icon(s) folder, and group 2 is the text after the last
     * slash. For example, "icons/small/a.png" gives "icons" and "a.png".
     */
    private static final String iconsPathRegex ="(images*|icons*).*/(.*)";
    private static final Pattern iconsPathRegexPattern = Pattern.compile(iconsPathRegex);

    /**
     * @param themeId An identifier for this theme
     * @param basePath The path of the folder where the icons for this theme live
     * @param plugin The plugin who is providing this theme
     */
    public StudioTheme(String themeId, String basePath, String plugin) {
        super();
        this.setThemeId(themeId);
        this.setBasePath(basePath);
        this.setPlugin(plugin);
    }
    
    /**
     * @return the themeId
     */
    public String getThemeId() {
        return themeId;
    }

    /**
     * @param themeId the themeId to set
     */
    private void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    /**
     * @return the basePath
     */
    public String getBasePath() {
        return basePath;
    }

    /**
     * @param basePath the basePath to set
     */
    private void setBasePath(String basePath) {
        this.basePath = basePath;
    }
    
    /**
     * @return the plugin
     */
    public String getPlugin() {
        return plugin;
    }

    /**
     * @param plugin the plugin to set
     */
    private void setPlugin(String plugin) {
        this.plugin = plugin;
    }


    public String getImageThemeRelativePath(String path) {
        Matcher matcher = iconsPathRegexPattern.matcher(path);
        if (matcher.find()){
            // For example, "icons/small/a.png" with friendly name "theme.light" becomes
            // "icons/theme.light/a.png". Any middle folders are dropped.
            return matcher.group(1)+"/"+getFriendlyName()+"/"+matcher.group(2);
        } 
        // A path with no images or icons folder gives the empty string.
        return "";
    }

    public String getFriendlyName() {
        String themeId2 = getThemeId();
        Matcher matcher = pattern.matcher(themeId2);
        if (matcher.find()){
            return matcher.group(1);
        }
        // An id that does not match is used whole.
        return themeId2;
    }
    
}
