/*
 * Checked exception for a failed JMX call or operation lookup, optionally wrapping the cause.
 */
package com.garletia.mule.troubleshooting.client;

public class JmxOperationException extends Exception {

    public JmxOperationException(String message) {
        super(message);
    }

    public JmxOperationException(String message, Throwable cause) {
        super(message, cause);
    }

}
