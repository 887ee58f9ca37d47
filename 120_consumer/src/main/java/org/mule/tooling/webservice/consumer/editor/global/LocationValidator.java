/*
 * Validates the WSDL location field; null means valid and a String is the error shown. A blank
 * value is rejected, and a script expression is accepted without further checks. Any other value
 * is resolved to a path within the project. That path is then looked up in the shared definition
 * cache, whose error text becomes the validation message.
 */
package org.mule.tooling.webservice.consumer.editor.global;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IEntityAwareValidator;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.webservice.consumer.utils.WSCDefinitionCache;

public class LocationValidator implements IEntityAwareValidator
{

    @SuppressWarnings("rawtypes")
    @Override
    public String validate(final Object value, final AttributeContext ctx, final AttributeHelper helper)
    {
        // This overload, without node and editor, accepts every value; the real checks are in the
        // entity-aware overload below.
        return null;
    }

    @Override
    public String validate(final Object value, final AttributeContext ctx, final IMessageFlowNode node, final IFieldEditor editor)
    {
        if (StringUtils.isBlank((String) value))
        {
            return "Attribute 'WSDL Location' is required";
        }

        // Trimming makes " a.wsdl " resolve the same as "a.wsdl".
        final String selectedLocation = ((String) value).trim();
        if (CoreUtils.isScript(selectedLocation))
        {
            return null;
        }

        final String wsdlLocation = CoreUtils.getPathFromResource(ctx.getProject(), selectedLocation);
        // A null path means the location could not be resolved against the project.
        if (wsdlLocation == null)
        {
            return "WSDL Location is invalid. Please provide a valid WSDL Location";
        }
        else
        {
            // The cache returns either a parsed definition or a String error, so the type test
            // alone decides the outcome.
            final Object serviceDefinitionOrMessageError = WSCDefinitionCache.getInstance().getServiceDefinitionOrError(wsdlLocation);
            if (serviceDefinitionOrMessageError instanceof String)
            {
                return (String) serviceDefinitionOrMessageError;
            }
            else {
                return null;
            }
        }
    }
}
