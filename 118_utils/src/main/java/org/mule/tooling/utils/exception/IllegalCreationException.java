package org.mule.tooling.utils.exception;

/**
 * <p> This class is meant to avoid class instantiation 
 * 
 * 
 */
public class IllegalCreationException extends RuntimeException {

    private static final long serialVersionUID = -4749530866077393379L;

    /**
     * Takes no arguments, so every instance carries the same fixed message.
     */
    public IllegalCreationException() {
        super("Not meant to be instantiated");
    }
}
