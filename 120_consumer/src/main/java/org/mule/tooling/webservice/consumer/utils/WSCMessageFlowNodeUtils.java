/*
 * Reads web service consumer settings for a given flow node: the operation from the node's own
 * properties, and the WSDL location, service and port from the global configuration the node
 * references. Each of the last three resolves that global element again through MetadataUtils and
 * CoreUtils. It then returns the named property's value, or null when the collection or the
 * property is absent. getOperation ignores the project and configuration arguments; the others use
 * them only to resolve the global element.
 */
package org.mule.tooling.webservice.consumer.utils;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;

public class WSCMessageFlowNodeUtils
{

    public static GlobalElement getGlobalConfiguration(IMuleProject project, MuleConfiguration muleConfiguration, IMessageFlowNode wsNode)
    {
        // Takes the node's global reference name and looks it up within the given configuration
        // and project through CoreUtils.
        String globalReference = MetadataUtils.getGlobalReference(wsNode);
        return CoreUtils.retrieveGlobalElement(muleConfiguration, project, globalReference);
    }

    public static String getOperation(IMuleProject project, MuleConfiguration muleConfiguration, IMessageFlowNode wsNode)
    {
        IReadOnlyPropertyCollection wsProperties = wsNode.getProperties();
        if (wsProperties != null)
        {
            // A missing operation property yields null, the same as a missing property collection.
            IReadOnlyProperty operationProperty = wsProperties.getProperty("operation");
            return operationProperty != null ? operationProperty.getValue() : null;
        }
        return null;
    }

    public static String getLocation(IMuleProject project, MuleConfiguration muleConfiguration, IMessageFlowNode wsNode)
    {
        GlobalElement globalConfiguration = getGlobalConfiguration(project, muleConfiguration, wsNode);
        IReadOnlyPropertyCollection properties = globalConfiguration.getProperties();
        if (properties != null)
        {
            // The location is read from the referenced global configuration, not from the
            // operation node, so each call reflects the configuration the node currently
            // references.
            IReadOnlyProperty locationProperty = properties.getProperty("wsdlLocation");
            return locationProperty != null ? locationProperty.getValue() : null;
        }
        return null;
    }

    public static String getService(IMuleProject project, MuleConfiguration muleConfiguration, IMessageFlowNode wsNode)
    {
        GlobalElement globalConfiguration = getGlobalConfiguration(project, muleConfiguration, wsNode);
        IReadOnlyPropertyCollection properties = globalConfiguration.getProperties();
        if (properties != null)
        {
            // Follows the same steps as getLocation, differing only in the key read; getPort below
            // does the same with port.
            IReadOnlyProperty serviceProperty = properties.getProperty("service");
            return serviceProperty != null ? serviceProperty.getValue() : null;
        }
        return null;
    }

    public static String getPort(IMuleProject project, MuleConfiguration muleConfiguration, IMessageFlowNode wsNode)
    {
        GlobalElement globalConfiguration = getGlobalConfiguration(project, muleConfiguration, wsNode);
        IReadOnlyPropertyCollection properties = globalConfiguration.getProperties();
        if (properties != null)
        {
            IReadOnlyProperty portProperty = properties.getProperty("port");
            return portProperty != null ? portProperty.getValue() : null;
        }
        return null;
    }

}
