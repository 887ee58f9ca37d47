/*
 * Holds the text of the prompt that offers to open the Mule Debug perspective.
 */
package org.mule.tooling.ui.contribution.debugger.utils;

import org.mule.tooling.utils.exception.IllegalCreationException;

/**
 * This class holds the messages related to the debugger.
 *
 *
 */
public class DebuggerMessageConstants {


    /**
     * MuleDebuggerUtils shows this in a yes/no dialog with a remember-my-decision toggle.
     */
    public static final String CONFIRM_PERSPECTIVE_SWITCH = "This Mule Debug perspective is designed to support mule applications debugging. It incorporates views for displaying the current mule messages and for breakpoint management. \n\nDo you want to open this perspective now?";

    private DebuggerMessageConstants() {
        throw new IllegalCreationException();
    }
}
