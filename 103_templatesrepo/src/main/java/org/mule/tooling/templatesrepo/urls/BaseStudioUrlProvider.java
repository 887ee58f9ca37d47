package org.mule.tooling.templatesrepo.urls;

import java.util.List;
import java.util.Properties;

import org.mule.tooling.templatesrepo.exceptions.IncorrectActionNameException;
import org.mule.tooling.templatesrepo.exceptions.MissingParameterException;

public abstract class BaseStudioUrlProvider implements StudioUrlProvider
{
    /**
     * @return Returns the keys of the parameters that are necessary for a Studio URL of this provider
     */
    protected abstract List<String> getRequiredParameterKeys();

    /**
     * Creates or fetches a Studio URL according to the provided parameters
     *
     * @param actionName The name of the action to be executed
     * @param parameters The parameters of the action to be executed.
     * @return Returns the Studio URL for the given action name and parameters.
     */
    protected abstract StudioUrl doCreateStudioUrl(String actionName, Properties parameters);

    @Override
    public StudioUrl createStudioUrl(String actionName, Properties parameters)
    {
        validateActionName(actionName);
        validateParameters(parameters);
        return doCreateStudioUrl(actionName, parameters);
    }

    protected void validateActionName(String actionName)
    {
        if (!this.getActionName().equals(actionName))
        {
            throw new IncorrectActionNameException(this.getActionName(), actionName);
        }
    }

    protected void validateParameters(Properties parameters)
    {

        List<String> requiredParameterKeys = getRequiredParameterKeys();

        for (String requiredParameterKey : requiredParameterKeys)
        {
            if (!parameters.containsKey(requiredParameterKey))
            {
                throw new MissingParameterException(this.getActionName(), requiredParameterKey);
            }
        }
    }
}
