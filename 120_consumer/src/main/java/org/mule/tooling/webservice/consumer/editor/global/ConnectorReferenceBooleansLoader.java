/*
 * Replaces the loaded value of three boolean fields with flags derived from the node's properties.
 * "http-ref" is true when connectorConfig is non-blank, and "transport-ref" is true when
 * connector-ref is non-blank. "no-ref" is true when neither is set. Any other field keeps its
 * original value.
 */
package org.mule.tooling.webservice.consumer.editor.global;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ILoadedValueModifier;

public class ConnectorReferenceBooleansLoader implements ILoadedValueModifier
{

    @Override
    public String getModifiedValue(final IFieldEditor currentFieldEditor, final IMessageFlowNode currentNode, final PropertyCollectionMap props, final String originalValue)
    {
        if ("http-ref".equals(currentFieldEditor.getHelper().getId()))
        {
            return haveHttpRef(props).toString();
        }
        else if ("transport-ref".equals(currentFieldEditor.getHelper().getId()))
        {
            return haveConnectorRef(props).toString();
        }
        else if ("no-ref".equals(currentFieldEditor.getHelper().getId()))
        {
            // Example: connectorConfig "cfg" with a blank connector-ref gives http-ref "true",
            // transport-ref "false" and no-ref "false".
            final Boolean noneDefinition = !haveConnectorRef(props) && !haveHttpRef(props);
            return noneDefinition.toString();
        }
        else
        {
            return originalValue;
        }
    }

    private Boolean haveHttpRef(final PropertyCollectionMap props)
    {
        final String socketRef = props.getProperty("connectorConfig", "");
        // A missing property defaults to "", and a value of only whitespace also counts as no
        // reference.
        return new Boolean(StringUtils.isNotBlank(socketRef));
    }

    private Boolean haveConnectorRef(final PropertyCollectionMap props)
    {
        final String socketRef = props.getProperty("connector-ref", "");
        return new Boolean(StringUtils.isNotBlank(socketRef));
    }

}
