/*
 * Validates the selected port; null means valid. A blank port is an error. Otherwise the port is
 * checked only when the location and service are known literal values rather than script
 * expressions, and the service can be found. Only then is a port missing from the service, or one
 * whose binding lacks a SOAP body, reported. Every case that cannot be decided returns null, so
 * the field passes until it can be checked.
 */
package org.mule.tooling.webservice.consumer.editor.global;

import javax.wsdl.Binding;
import javax.wsdl.Port;
import javax.wsdl.Service;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IEntityAwareValidator;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.webservice.consumer.utils.WSCEditorUtils;
import org.mule.tooling.webservice.consumer.utils.WSDLUtils;

public class PortValidator implements IEntityAwareValidator
{

    @SuppressWarnings("rawtypes")
    @Override
    public String validate(final Object value, final AttributeContext ctx, final AttributeHelper helper)
    {
        // This overload accepts every value; checking happens in the entity-aware overload below.
        return null;
    }

    @Override
    public String validate(final Object value, final AttributeContext ctx, final IMessageFlowNode node, final IFieldEditor editor)
    {

        final String selectedWsdlPort = (String) value;
        if (StringUtils.isBlank(selectedWsdlPort))
        {
            return "Attribute 'Port' is required";
        }

        // Location and service are read from the sibling editors, so this result changes with
        // their current values.
        final String selectedLocation = WSCEditorUtils.getWSDLLocation(editor);
        if (selectedLocation == null)
        {
            return null;
        }

        if (CoreUtils.isScript(selectedLocation))
        {
            return null;
        }

        final String selectedWsdlService = WSCEditorUtils.getSelectedWsdlService(editor);
        if (StringUtils.isBlank(selectedWsdlService))
        {
            return null;
        }

        if (CoreUtils.isScript(selectedWsdlService))
        {
            return null;
        }
        final Service service = WSDLUtils.getService(selectedLocation, selectedWsdlService);
        if (service == null)
        {
            // An unknown service passes here; ServiceValidator reports a failed service lookup as
            // an invalid service.
            return null;
        }

        // The name is trimmed so surrounding whitespace does not make a listed port look invalid.
        final Port port = service.getPort(selectedWsdlPort.trim());
        if (port == null)
        {
            return "Selected Port is invalid";
        }
        else
        {
            final Binding binding = port.getBinding();
            if (!WSDLUtils.hasSoapBody(binding))
            {
                return "Web Service Consumer support only Ports with SOAP Body";
            }
        }

        return null;
    }

}
