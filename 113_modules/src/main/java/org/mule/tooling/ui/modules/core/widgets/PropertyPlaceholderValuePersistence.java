/*
 * Converts property placeholder locations between model and XML; only the model-to-XML direction
 * changes a value, by prefixing it with FILE_PROTOCOL.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class PropertyPlaceholderValuePersistence implements IPropsInterestedValueConverter
{

    private static final String FILE_PROTOCOL = "";

    @Override
    public String convertModelToXML( String value )
    {
        // Blank or null values, and values that already start with FILE_PROTOCOL or "classpath:",
        // are returned as given.
        if( StringUtils.isNotBlank(value) && !value.startsWith(FILE_PROTOCOL) && !value.startsWith("classpath:"))
        {
            return FILE_PROTOCOL + value;
        }
        return value;
    }

    @Override
    public String convertXMLToModel( String value )
    {
        return value;
    }

    @Override
    public String convertXMLToModel( String property, PropertyCollectionMap props )
    {
        return property;
    }
}
