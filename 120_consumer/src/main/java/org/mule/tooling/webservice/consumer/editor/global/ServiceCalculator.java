/*
 * Lists the service names defined in the WSDL at the editor's location as options for the service
 * field, sorted ascending. The definition comes from the shared cache, which yields either a
 * parsed definition or an error message. An error or a missing location gives an empty list rather
 * than an exception, so the field shows no choices.
 */
package org.mule.tooling.webservice.consumer.editor.global;

import java.util.ArrayList;
import java.util.List;

import javax.wsdl.Definition;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.IOptionsCalculator;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;
import org.mule.tooling.ui.modules.core.widgets.meta.Sort;
import org.mule.tooling.webservice.consumer.utils.WSCDefinitionCache;
import org.mule.tooling.webservice.consumer.utils.WSCEditorUtils;
import org.mule.tooling.webservice.consumer.utils.WSDLUtils;

public class ServiceCalculator implements IOptionsCalculator
{

    @Override
    public List<EnumOption> options(final AbstractFieldEditor ed, final IMessageFlowNode node)
    {
        final String wsdlLocation = WSCEditorUtils.getWSDLLocation(ed);
        if (wsdlLocation != null)
        {
            final Object defOrErrorMessage = WSCDefinitionCache.getInstance().getServiceDefinitionOrError(wsdlLocation);
            // Any result that is not a Definition, such as the String error LocationValidator
            // reports, is treated as having no services.
            if (defOrErrorMessage instanceof Definition)
            {
                final Definition def = (Definition) defOrErrorMessage;
                final String[] serviceNames = WSDLUtils.getServiceNames(def);
                final List<EnumOption> options = new ArrayList<EnumOption>();
                for (final String serviceName : serviceNames)
                {
                    options.add(new EnumOption(serviceName));
                }
                // Sorting ascending gives the same ordering rule as the port list.
                EnumOption.sortOptions(options, Sort.ASC);
                return options;
            }
            else
            {
                return new ArrayList<EnumOption>();
            }
        }
        else
        {
            return new ArrayList<EnumOption>();
        }
    }

}
