/*
 * Reads a system property as a flag: when it is unset the default applies, and any text other than
 * "true" gives false.
 */
package org.mule.tooling.utils;

public interface FeatureToggles {

    static boolean isFeatureEnabled(String featureName, boolean defaultValue) {
        return Boolean.valueOf(System.getProperty(featureName, Boolean.toString(defaultValue)));
    }
}
