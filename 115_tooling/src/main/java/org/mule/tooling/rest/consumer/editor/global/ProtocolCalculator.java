/*
 * Supplies the protocol field for a RAML-driven editor, reading the protocol of the RAML base URI
 * when the node asks for recalculation.
 */
package org.mule.tooling.rest.consumer.editor.global;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.rest.consumer.utils.RamlUtils;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.IValueCalculator;

public class ProtocolCalculator implements IValueCalculator {
    public ProtocolCalculator() {
    }

    @Override
    public String value(String intermediateValue, AbstractFieldEditor ed, IMessageFlowNode node) {
        if (RamlCalculatorUtils.shouldRecalcValues(node)) {
            // Without a parent page there is no Mule project to resolve the RAML against. The
            // field then falls back to HTTP, one of the two choices ProtocolOptionsCalculator
            // offers.
            if (ed.getParentPage() != null) {
                final IMuleProject muleProject = ed.getParentPage().getMuleProject();
                final String ramlLocationUri = CoreUtils.getURIFromResource(muleProject, intermediateValue);
                return RamlUtils.getBaseUriProtocol(ramlLocationUri);
            } else {
                return "HTTP";
            }
        } else {
            return ed.getValue();
        }
    }
}
