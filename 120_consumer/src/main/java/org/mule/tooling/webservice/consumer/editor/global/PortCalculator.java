/*
 * Builds the option list for the port field from the service selected in the editor. It offers
 * only ports whose binding has a SOAP body, the same test PortValidator applies. With no service,
 * the list is empty.
 */
package org.mule.tooling.webservice.consumer.editor.global;

import java.util.ArrayList;
import java.util.List;

import javax.wsdl.Port;
import javax.wsdl.Service;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.IOptionsCalculator;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;
import org.mule.tooling.ui.modules.core.widgets.meta.Sort;
import org.mule.tooling.webservice.consumer.utils.WSCEditorUtils;
import org.mule.tooling.webservice.consumer.utils.WSDLUtils;

public class PortCalculator implements IOptionsCalculator
{

    @Override
    public List<EnumOption> options(final AbstractFieldEditor ed, final IMessageFlowNode node)
    {
        final Service service = WSCEditorUtils.getService(ed);
        if (service != null)
        {
            final List<EnumOption> options = new ArrayList<EnumOption>();
            final String[] portNames = WSDLUtils.getPortNames(service);
            // Each name from getPortNames is looked up again through the service, and a name that
            // resolves to no port is dropped rather than causing a failure.
            for (final String portName : portNames)
            {
                if (hasSoapBody(service, portName))
                {
                    options.add(new EnumOption(portName));
                }
            }
            // Sorting ascending means the list order does not depend on the order of ports in the
            // WSDL.
            EnumOption.sortOptions(options, Sort.ASC);
            return options;
        }
        else
        {
            return new ArrayList<EnumOption>();
        }
    }

    private boolean hasSoapBody(final Service service, final String portName)
    {
        final Port port = service.getPort(portName);
        if (port != null)
        {
            return WSDLUtils.hasSoapBody(port.getBinding());
        }
        else
        {
            return false;
        }
    }

}
