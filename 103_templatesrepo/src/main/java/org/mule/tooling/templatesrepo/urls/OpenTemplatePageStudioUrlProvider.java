/*
 * Provider for the openTemplatePage action. BaseStudioUrlProvider.createStudioUrl checks the
 * action name and that an id parameter is present, then doCreateStudioUrl pairs that id with the
 * TemplatesRepository singleton in an OpenTemplatePageStudioUrl.
 */
package org.mule.tooling.templatesrepo.urls;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.mule.tooling.templatesrepo.TemplatesRepository;

public class OpenTemplatePageStudioUrlProvider extends BaseStudioUrlProvider
{

    public static final String ACTION_NAME = "openTemplatePage";
    public static final String TEMPLATE_ID_PARAMETER_KEY = "id";

    @Override
    public String getActionName()
    {
        return ACTION_NAME;
    }

    @Override
    protected List<String> getRequiredParameterKeys()
    {
        // Only the key's presence is checked, so an id whose value is empty still passes
        // validation.
        return Arrays.asList(TEMPLATE_ID_PARAMETER_KEY);
    }

    @Override
    protected StudioUrl doCreateStudioUrl(String actionName, Properties parameters)
    {
        return new OpenTemplatePageStudioUrl(TemplatesRepository.getInstance(), parameters.getProperty(TEMPLATE_ID_PARAMETER_KEY));
    }

}
