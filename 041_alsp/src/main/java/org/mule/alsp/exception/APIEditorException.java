package org.mule.alsp.exception;

/**
 * Unchecked base for this plugin's extension errors, so callers need no throws clause; subclasses
 * add context through a message and cause.
 */
public class APIEditorException extends RuntimeException {
    private static final long serialVersionUID = 2451573465991268327L;

    /** 
     * Constructs a new runtime exception with {@code null} as its
     * detail message.  The cause is not initialized, and may subsequently be
     * initialized by a call to {@link #initCause}.
     */
    public APIEditorException() {
    }

    public APIEditorException(String message) {
        super(message);
    }
    
    public APIEditorException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public APIEditorException(Throwable cause) {
        super(cause);
    }
    
}
