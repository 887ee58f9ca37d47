/*
 * Validates that a JDBC endpoint either refers to a global endpoint or configures both a connector
 * and a query. validateComponent takes the three values from XML attributes, and
 * validateComponentGUI takes them from matching editors. Both pass them to
 * validateConnectorRequiredSet, which returns the first failing message at severity 4, or
 * MESSAGE_OK. Any Throwable raised while reading is printed, and the component is then reported as
 * MESSAGE_OK.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;

import java.util.List;

import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.ValidationConstants;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.GlobalRefEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.LocalRefEditor;

public class JDBCEndpointComponentValidator implements IComponentValidator {

    /**
     * Null and empty are treated alike for all three values. A non-empty endpoint ref skips every
     * other check.
     */
    private Message validateConnectorRequiredSet(String endpointRefValue, String connectorRefValue, String queryRefValue) {
        if (endpointRefValue != null && endpointRefValue.length() > 0) {
            //If the endpoint has reference, the other attributes are validated in the endpoint definition, this is valid
            return ValidationConstants.MESSAGE_OK;
        }

        // This check comes before the single-value cases, so a missing connector and a missing
        // query give one combined message. Example: connector-ref "db" with queryKey null gives
        // "Please configure a query".
        if ((connectorRefValue == null || connectorRefValue.length() == 0) && (queryRefValue == null || queryRefValue.length() == 0)) {
            //None of the required are set, its an error
            return new ComponentValidationResult("Please configure a connector and a query", 4);
        }

        if (connectorRefValue == null || connectorRefValue.length() == 0) {
            return new ComponentValidationResult("Please configure a connector", 4);
        }

        if (queryRefValue == null || queryRefValue.length() == 0) {
            return new ComponentValidationResult("Please configure a query", 4);
        }

        return ValidationConstants.MESSAGE_OK;

    }

    @Override
    public Message validateComponent(DomainEditingModelObject pNode) {
        try {
            String endpointRefValue = pNode.getXMLAttributeValue("ref");
            String connectorRefValue = pNode.getXMLAttributeValue("connector-ref");
            String queryRefValue = pNode.getXMLAttributeValue("queryKey");
            return validateConnectorRequiredSet(endpointRefValue, connectorRefValue, queryRefValue);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ValidationConstants.MESSAGE_OK;
    }

    @Override
    public Message validateComponentGUI(IMessageFlowNode node, List<IFieldEditor> editors) {
        try {
            String endpointRefValue = null;
            String connectorRefValue = null;
            String queryRefValue = null;
            for (IFieldEditor ed: editors) {
                // Editors whose helper id is null or empty are skipped before any comparison.
                if (ed.getHelper().id != null && ed.getHelper().id.length() > 0) {
                    // A value is taken only when both id and editor type match: ref and
                    // connector-ref need a GlobalRefEditor, and queryKey needs a LocalRefEditor.
                    // If several editors match, the last one in the list wins.
                    if (ed.getHelper().id.equals("ref") && ed instanceof GlobalRefEditor) {
                        GlobalRefEditor gre = (GlobalRefEditor)ed;
                        endpointRefValue = gre.getPublicValue();
                    }
                    if (ed.getHelper().id.equals("connector-ref") && ed instanceof GlobalRefEditor) {
                        GlobalRefEditor gre = (GlobalRefEditor)ed;
                        connectorRefValue = gre.getPublicValue();
                    }
                    if (ed.getHelper().id.equals("queryKey") && ed instanceof LocalRefEditor) {
                        LocalRefEditor lre = (LocalRefEditor)ed;
                        queryRefValue = lre.getPublicValue();
                    }
                }
            }
            return validateConnectorRequiredSet(endpointRefValue, connectorRefValue, queryRefValue);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ValidationConstants.MESSAGE_OK;
    }
}
