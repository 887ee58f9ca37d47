/*
 * Holds the preference keys and perspective IDs used for automatic perspective switching. It also
 * holds two fixed lookup tables, filled once in the static initializer: perspective ID to display
 * name, and perspective ID to preference key. Callers go from a perspective ID to its key, then
 * read the user's choice from the Mule UI plugin's preference store.
 */
package org.mule.tooling.ui.preferences;

import java.util.HashMap;

import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.utils.exception.IllegalCreationException;

public class PerspectivePreferences {

    public static final String PERSPECTIVE_SWITCH_PROJECT_MULE = "studio.perspective.switch.project.mule";
    public static final String PERSPECTIVE_SWITCH_PROJECT_API = "studio.perspective.switch.project.api";
    public static final String PERSPECTIVE_SWITCH_PROJECT_JAVA = "studio.perspective.switch.project.java";

    public static final String API_PROJECT_PERSPECTIVE_ID = "org.mule.tooling.ui.apiproject.perspective";
    public static final String MULE_PROJECT_PERSPECTIVE_ID = "org.mule.tooling.ui.toolingPerspective";
    public static final String JAVA_PROJECT_PERSPECTIVE_ID = "org.eclipse.jdt.ui.JavaPerspective";

    private PerspectivePreferences() {
        // Throwing, rather than only hiding the constructor, also stops instantiation through
        // reflection.
        throw new IllegalCreationException();
    }

    /**
     * Both maps are only read after class initialization, and an ID not put below yields null from
     * either lookup getter.
     */
    static private HashMap<String, String> perspectiveNameByID = new HashMap<String, String>();
    static private HashMap<String, String> preferenceStoreKeyByPerspectiveID = new HashMap<String, String>();
    static {
        perspectiveNameByID.put(API_PROJECT_PERSPECTIVE_ID, "API Design");
        perspectiveNameByID.put(MULE_PROJECT_PERSPECTIVE_ID, "Mule Design");
        perspectiveNameByID.put(JAVA_PROJECT_PERSPECTIVE_ID, "Java Project");

        preferenceStoreKeyByPerspectiveID.put(API_PROJECT_PERSPECTIVE_ID, PERSPECTIVE_SWITCH_PROJECT_API);
        preferenceStoreKeyByPerspectiveID.put(MULE_PROJECT_PERSPECTIVE_ID, PERSPECTIVE_SWITCH_PROJECT_MULE);
        preferenceStoreKeyByPerspectiveID.put(JAVA_PROJECT_PERSPECTIVE_ID, PERSPECTIVE_SWITCH_PROJECT_JAVA);

    }

    public static String getPerspectiveSwitchMuleProjectPreference() {
        // Reads the live store on each call, so a value saved on the preference page is seen at
        // once; an unset key returns the store's default.
        return MuleUIPlugin.getDefault().getPreferenceStore().getString(PERSPECTIVE_SWITCH_PROJECT_MULE);
    }

    public static String getPerspectiveSwitchApiProjectPreference() {
        return MuleUIPlugin.getDefault().getPreferenceStore().getString(PERSPECTIVE_SWITCH_PROJECT_API);
    }

    public static String getPerspectiveNameByID(String perspectiveID) {
        return perspectiveNameByID.get(perspectiveID);
    }

    public static String getPreferenceStoreKeyByPerspectiveID(String perspectiveID) {
        return preferenceStoreKeyByPerspectiveID.get(perspectiveID);
    }

}
