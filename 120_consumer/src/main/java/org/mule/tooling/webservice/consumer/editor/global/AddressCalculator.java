/*
 * Works out the value of the service address field. A current value that holds an expression is
 * returned unchanged. Otherwise the SOAP address of the port chosen in the editor is used, and an
 * empty string is returned when there is no port or no address.
 */
package org.mule.tooling.webservice.consumer.editor.global;

import javax.wsdl.Port;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.IValueCalculator;
import org.mule.tooling.ui.modules.core.widgets.expressions.ExpressionUtils;
import org.mule.tooling.webservice.consumer.utils.WSCEditorUtils;
import org.mule.tooling.webservice.consumer.utils.WSDLUtils;

public class AddressCalculator implements IValueCalculator
{

    @Override
    public String value(final String newValue, final AbstractFieldEditor editor, final IMessageFlowNode node)
    {
        // The port is looked up before the expression check, so it is resolved even when the
        // current value is kept.
        final Port port = WSCEditorUtils.getPort(editor);
        final String currentValue = editor.getValue();
        // A current value holding an expression is kept as it is
        if (StringUtils.isNotEmpty(currentValue) && ExpressionUtils.containsExpression(currentValue))
        {
            return currentValue;
        }
        else if (port != null)
        {
            final String address = WSDLUtils.getPortSOAPAddress(port);
            // A null address becomes "", so no branch of this method returns null.
            return address != null ? address : "";
        } else {
            return "";
        }
    }

}
