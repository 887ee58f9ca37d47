/*
 * Unchecked exception that BaseStudioUrlProvider.validateActionName throws when a provider
 * receives an action name other than its own; both names go into the message and stay readable
 * through the getters.
 */
package org.mule.tooling.templatesrepo.exceptions;

import java.text.MessageFormat;

public class IncorrectActionNameException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Doubled single quotes are MessageFormat's escape, so each name prints inside one pair of
     * quotes, e.g. 'openTemplatePage'.
     */
    private static final String MESSAGE_FORMAT = "Expected action name was ''{0}'', but ''{1}'' was received instead";

    protected final String expectedActionName;
    protected final String actualActionName;

    public IncorrectActionNameException(String expectedActionName, String actualActionName)
    {
        super(MessageFormat.format(MESSAGE_FORMAT, expectedActionName, actualActionName));
        this.expectedActionName = expectedActionName;
        this.actualActionName = actualActionName;
    }

    public String getExpectedActionName()
    {
        return this.expectedActionName;
    }

    public String getActualActionName()
    {
        return this.actualActionName;
    }
}
