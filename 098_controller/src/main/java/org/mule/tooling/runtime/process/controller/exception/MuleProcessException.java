package org.mule.tooling.runtime.process.controller.exception;

/**
 * Unchecked, so callers of the controller and command methods are not forced to catch it.
 */
public class MuleProcessException extends RuntimeException {

    public MuleProcessException(String s) {
        super(s);
    }

    public MuleProcessException(Throwable throwable) {
        super(throwable);
    }

    public MuleProcessException(String s, Throwable throwable) {
        super(s, throwable);
    }

}
