/*
 * Checked exception from ToolingManager when retries are exhausted or starting the tooling
 * instance failed.
 */
package org.mule.tooling.client.startup;

public class ToolingNotAvailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public ToolingNotAvailableException(String message) {
        super(message);
    }

    public ToolingNotAvailableException(String message, Throwable t) {
        super(message, t);
    }
}
