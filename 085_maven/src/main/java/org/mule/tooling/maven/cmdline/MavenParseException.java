/*
 * Checked exception that callers must declare or catch; each constructor passes its optional
 * message and cause unchanged to Exception.
 */
package org.mule.tooling.maven.cmdline;

public class MavenParseException extends Exception
{
    private static final long serialVersionUID = 1L;

    public MavenParseException()
    {
        super();
    }

    public MavenParseException(String message)
    {
        super(message);
    }

    public MavenParseException(Throwable cause)
    {
        super(cause);
    }
    
    public MavenParseException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
