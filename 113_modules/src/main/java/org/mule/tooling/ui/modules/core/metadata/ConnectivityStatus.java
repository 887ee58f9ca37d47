/*
 * Maps a status string to one of three connectivity states, matching "on" and "disabled" without
 * regard to case.
 */
package org.mule.tooling.ui.modules.core.metadata;

public enum ConnectivityStatus {

    ON, OFF, DISABLED;

    /**
     * Any other text, including an empty string, yields OFF; a null argument throws a
     * NullPointerException.
     */
    public static ConnectivityStatus parseStatus(String stringStatus){
        if(stringStatus.equalsIgnoreCase("on")){
            return ON;
        } else if(stringStatus.equalsIgnoreCase("disabled")){
            return DISABLED;
        } else {
            return OFF;
        }
    }
}
