/*
 * Validates the selected service name; null means valid. A blank value is an error, and a script
 * expression in either the location or the service skips the check. A literal service that cannot
 * be found in the WSDL at a known location is reported as invalid.
 */
package org.mule.tooling.webservice.consumer.editor.global;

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

public class ServiceValidator implements IEntityAwareValidator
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
        final String selectedService = (String) value;
        if (StringUtils.isBlank(selectedService))
        {
            return "Attribute 'Service' is required";
        }

        final String selectedLocation = WSCEditorUtils.getWSDLLocation(editor);
        if (selectedLocation == null)
        {
            // With no location there is nothing to look the service up against, so the value
            // passes.
            return null;
        }

        if (CoreUtils.isScript(selectedLocation))
        {
            return null;
        }

        if (CoreUtils.isScript(selectedService))
        {
            return null;
        }

        // Example: if the lookup finds no service named "Foo" in the WSDL at "a.wsdl", the result
        // is "Selected Service is invalid".
        final Service service = WSDLUtils.getService(selectedLocation, selectedService);
        if (service == null)
        {
            return "Selected Service is invalid";
        }

        return null;
    }
}
