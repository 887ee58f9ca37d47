/*
 * Unchecked exception that carries a message describing a parse failure.
 */
package org.mule.tooling.ui.modules.core.internal.enablement;

public class ParserException extends RuntimeException
{

    private static final long serialVersionUID = 1L;

    public ParserException(String msg)
    {
        super(msg);
    }
}
