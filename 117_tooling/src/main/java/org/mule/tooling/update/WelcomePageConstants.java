/*
 * Groups string constants for the welcome and release-note pages: external help addresses, two
 * token names, paths of HTML templates and a properties file, and property keys, some of them
 * format patterns.
 */
package org.mule.tooling.update;

public class WelcomePageConstants {
    /**
     * Throwing here keeps the class from being instantiated even through reflection, since it only
     * holds constants.
     */
    private WelcomePageConstants() {
        throw new IllegalStateException("Not intended to be instanciated");
    }

    public static final String QUICK_GUIDE = "https://developer.vendor.example/tutorials-and-howtos/quick-start/developing-your-first-mule-application/";

    public static final String TERMS_AND_CONDITIONS = "https://www.vendor.example/";

    public static final String GETTING_STARTED_URL = "https://developer.vendor.example/tutorials-and-howtos/getting-started/hello-mule";

    public static final String TUTORIALS_URL = "https://developer.vendor.example/tutorials-and-howtos";

    public static final String BASE_URL_TOKEN = "baseUrl";

    public static final String RELEASE_NOTES_TOKEN = "releaseNotes";

    public static final String WELCOME_HTML_PATH = "welcome/welcome.html";

    public static final String RELEASE_NOTE_HTML_PATH = "welcome/release_note_template.html";

    public static final String WELCOME_PROPERTIES = "welcome/welcome.properties";
    public static final String ORG_MULE_TOOLING_UPDATE = "org.mule.tooling.update";

    /**
     * Each of these patterns holds one %s, so String.format with a value such as 2 turns
     * RELEASE_NOTE_%s_TITLE into RELEASE_NOTE_2_TITLE.
     */
    public static final String RELEASE_NOTE_TITLE = "RELEASE_NOTE_%s_TITLE";
    public static final String RELEASE_NOTE_TEXT = "RELEASE_NOTE_%s_TEXT";
    public static final String RELEASE_NOTE_BADGE = "RELEASE_NOTE_%s_BADGE";
    public static final String RELEASE_NOTE_IMG_TEXT = "RELEASE_NOTE_%s_IMG_TEXT";
    public static final String RELEASE_NOTE_IMG_NAME = "RELEASE_NOTE_%s_IMG_NAME";
    public static final String RELEASE_NOTE_IMG_WIDTH = "RELEASE_NOTE_%s_IMG_WIDTH";
    public static final String RELEASE_NOTE_IMG_HEIGHT = "RELEASE_NOTE_%s_IMG_HEIGHT";

    /**
     * These three keys hold no placeholder and need no formatting.
     */
    public static final String RELEASE_NOTES_URL = "RELEASE_NOTES_URL";
    public static final String RELEASE_NOTES_VERSION = "RELEASE_NOTES_VERSION";
    public static final String RELEASE_NOTES_TYPE = "RELEASE_NOTES_TYPE";
}
