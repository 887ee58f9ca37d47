/*
 * Unchecked exception that BaseStudioUrlProvider.validateParameters throws when the action's
 * Properties lack a required key; the message names both the action and the missing key.
 */
package org.mule.tooling.templatesrepo.exceptions;

import java.text.MessageFormat;

public class MissingParameterException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * For action openTemplatePage and key id, this reads: The action 'openTemplatePage' was
     * expecting parameter 'id'...
     */
    private static final String MESSAGE = "The action ''{0}'' was expecting parameter ''{1}'' but it was not provided";

    protected final String parameterKey;
    private final String actionName;

    public MissingParameterException(String actionName, String parameterKey)
    {
        super(MessageFormat.format(MESSAGE, actionName, parameterKey));
        this.actionName = actionName;
        this.parameterKey = parameterKey;
    }

    public String getParameterKey()
    {
        return this.parameterKey;
    }

    public String getActionName()
    {
        return this.actionName;
    }
}
