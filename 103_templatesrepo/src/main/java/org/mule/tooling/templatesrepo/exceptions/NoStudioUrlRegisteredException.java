/*
 * Unchecked exception with no state of its own; each of its four constructors passes an optional
 * message and cause straight to RuntimeException.
 */
package org.mule.tooling.templatesrepo.exceptions;

public class NoStudioUrlRegisteredException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public NoStudioUrlRegisteredException()
    {
        super();
    }

    public NoStudioUrlRegisteredException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public NoStudioUrlRegisteredException(String msg)
    {
        super(msg);
    }

    public NoStudioUrlRegisteredException(Throwable cause)
    {
        super(cause);
    }
}
