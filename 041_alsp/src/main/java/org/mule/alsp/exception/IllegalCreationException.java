/*
 * Runtime exception whose only constructor fixes its message to a not-meant-to-be-instantiated
 * notice.
 */
package org.mule.alsp.exception;

public class IllegalCreationException extends RuntimeException {
    
    private static final long serialVersionUID = -4749530866077393379L;

    public IllegalCreationException() {
        super("Not meant to be instantiated");
    }

}
