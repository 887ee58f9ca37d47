/*
 * Shared names for the remote debugger settings, the debugger view and debug perspective ids, and
 * default connection values.
 */
package org.mule.tooling.ui.contribution.debugger.utils;

public interface IDebuggerConstants {
    
    public static final String MULE_REMOTE_DEBUG = "mule-remote-debug";
    public static final String DEBUGGER_PORT =  "remote-debug-port";
    public static final String DEBUGGER_SUSPEND = "remote-debug-suspend";
    public static final String DEBUGGER_HOST = "remote-debug-host";
    public static final String EXCEPTION_BREAKPOINT_ENABLED = "exception-breakpoint-enabled";
    
    public static final String DEBUGGER_VIEW_ID = "org.mule.tooling.ui.contribution.debugger.view";
    public static final String DEBUG_PERSPECTIVE_ID = "org.mule.tooling.ui.debugPerspective";

    /**
     * Unlike the string keys above, the port is held as an int and can be used directly as a
     * number.
     */
    public static final int DEBUGGER_PORT_VALUE = 6666;
    public static final String DEBUGGER_HOST_VALUE = "localhost";
}
