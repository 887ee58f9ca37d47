/*
 * A Status with the same two constructors as Status, each passing its arguments to Status
 * unchanged.
 */
package org.mule.tooling.utils;

import org.eclipse.core.runtime.Status;

/**
 * Status that the plug-ins write to their logs.
 */
public class LoggingStatus extends Status {

    public LoggingStatus(int severity, String pluginId, String message, Throwable exception) {
        super(severity, pluginId, message, exception);
    }

    public LoggingStatus(int severity, String pluginId, int code, String message, Throwable exception) {
        super(severity, pluginId, code, message, exception);
    }
}
