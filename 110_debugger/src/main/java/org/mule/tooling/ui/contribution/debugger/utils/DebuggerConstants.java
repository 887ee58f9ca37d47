/*
 * Holds the keys under which debugger settings are stored, plus the default values that pair with
 * some of them, in a class that cannot be instantiated.
 */
package org.mule.tooling.ui.contribution.debugger.utils;

import org.mule.tooling.utils.exception.IllegalCreationException;

/**
 * Debugger constants
 * 
 */
public class DebuggerConstants {
    public static final String MULE_REMOTE_DEBUG = "mule-remote-debug";

    /**
     * The port and host keys pair with DEBUGGER_PORT_VALUE and DEBUGGER_HOST_VALUE below.
     */
    public static final String DEBUGGER_PORT = "remote-debug-port";
    public static final String DEBUGGER_SUSPEND = "remote-debug-suspend";
    public static final String DEBUGGER_HOST = "remote-debug-host";

    public static final String DEBUGGER_ENABLE = "mule.debug.enable";
    public static final String EXCEPTION_BREAKPOINT_ENABLED = "exception-breakpoint-enabled";
    /**
     * MuleDebuggerUtils checks for and opens the perspective using this same id written as a
     * literal, so the two must stay equal.
     */
    public static final String DEBUG_PERSPECTIVE_ID = "org.mule.tooling.ui.debugPerspective";
    public static final String DEBUGGER_PAYLOAD_MAX_COLLECTION_SIZE = "mule.debug.payload.max.collection.size";

    public static final int DEBUGGER_PORT_VALUE = 6666;
    public static final int DEBUGGER_PAYLOAD_MAX_COLLECTION_SIZE_VALUE = 100;
    public static final int DEFAULT_MULE_DEBUG_MAX_STREAM_SIZE_VALUE = 2;
    /**
     * -1 means no stream size limit, as opposed to the default of 2.
     */
    public static final int UNLIMITED_MULE_DEBUG_MAX_STREAM_SIZE_VALUE = -1;
    public static final String DEBUGGER_MAX_STREAM_SIZE = "remote-debug-max-stream-size";
    public static final String DEBUGGER_HOST_VALUE = "localhost";
    public static final String OBJECT_FIELD_DEFINITION_ERROR = "error";
    public static final String OBJECT_FIELD_DEFINITION_ERROR_DESCRIPTION = "detailedDescription";
    public static final String BREAKPOINT_SORTING_ORDER = "breakpoint.sorting.order";
    
    /**
     * Throws so that no instance can be created, even through reflection.
     */
    private DebuggerConstants() {
        throw new IllegalCreationException();
    }
}
