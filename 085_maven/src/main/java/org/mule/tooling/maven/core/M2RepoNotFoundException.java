/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package org.mule.tooling.maven.core;

public class M2RepoNotFoundException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public M2RepoNotFoundException(String message)
    {
        super(message) ;
    }
}
