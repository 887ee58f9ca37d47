/*
 * Checks a value for URI syntax with java.net.URI, returning null when the syntax is valid and the
 * parser's error message otherwise. Values that appear to hold a ${...} placeholder skip the
 * check.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import java.net.URI;
import java.net.URISyntaxException;

import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class UrlAttributeValidator implements IValidator
{

    @Override
    public String validate(Object value, AttributeContext context, AttributeHelper helper)
    {
        String string = value.toString();
        if (containsSpringProperty(string))
        {
            return null;
        }
        try
        {
            new URI(string);
            return null;
        }
        catch(URISyntaxException e)
        {
            return e.getMessage();
        }
    }

    private boolean containsSpringProperty(String string)
    {
        int start = string.indexOf("${");
        int end = string.lastIndexOf('}');
        if (start == -1 || start > end)
        {
            return false;
        }
        return true;
    }

}
