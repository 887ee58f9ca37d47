package org.mule.tooling.rest.consumer.utils;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.rest.consumer.HttpConstants;

/**
 * Reads what an HTTP element of a configuration holds: the RAML location of the configuration it refers to, its
 * path and method, and the ids of the nested elements its editors store.
 */
public class HttpMessageFlowNodeUtils
{

    /**
     * The id of the nested element an editor group stores, for example "@http://www.garletia.org/schema/mule/tls/context;1".
     */
    public static String getStoreId(String id)
    {
        return HttpConstants.STORE_PREFIX + id + ";1";
    }

    /**
     * The RAML location of the configuration that the node's config-ref names; null when there is none.
     */
    public static String getRamlLocation(IMuleProject muleProject, IMessageFlowNode node)
    {
        String configRef = PropertiesUtils.getPropertyValue(node, HttpConstants.REQUEST_CONFIG_REF_SAVE_AS);
        return StringUtils.isBlank(configRef) ? null : getRamlLocation(muleProject, null, configRef);
    }

    /**
     * The RAML location of the named configuration, looked up in the given configuration file first (when there is
     * one), then in the project's; null when there is none.
     */
    public static String getRamlLocation(IMuleProject muleProject, MuleConfiguration muleConfiguration, String configRef)
    {
        GlobalElement config = muleConfiguration != null ? CoreUtils.retrieveGlobalElement(muleConfiguration, muleProject, configRef)
                : CoreUtils.retrieveGlobalElement(muleProject, configRef);
        if (config == null)
        {
            return null;
        }
        IReadOnlyPropertyCollection apiConfiguration = config.getProperties().getPropertyCollection(HttpConstants.API_CONFIGURATION_STORE_ID);
        if (apiConfiguration == null)
        {
            return null;
        }
        return StringUtils.trimToNull(PropertiesUtils.getPropertyValue(apiConfiguration, HttpConstants.RAML_LOCATION_PROPERTY_ID));
    }

    public static String getPath(IMuleProject muleProject, IMessageFlowNode node)
    {
        return PropertiesUtils.getPropertyValue(node, "path");
    }

    public static String getMethod(IMuleProject muleProject, IMessageFlowNode node)
    {
        return PropertiesUtils.getPropertyValue(node, HttpConstants.METHOD_PROPERTY_ID);
    }
}
