/*
 * Supplies the host field for a RAML-driven editor. It resolves the intermediate text to a RAML
 * URI within the editor page's Mule project and reads the host part of that RAML's base URI.
 */
package org.mule.tooling.rest.consumer.editor.global;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.rest.consumer.utils.RamlUtils;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.IValueCalculator;

public class HostCalculator implements IValueCalculator {

    @Override
    public String value(String intermediateValue, AbstractFieldEditor editor, IMessageFlowNode node) {
        // Recalculates only when the node's shouldRecalcValues auxiliary property parses as true;
        // a null node never recalculates.
        if (RamlCalculatorUtils.shouldRecalcValues(node)) {
            final IMuleProject muleProject = editor.getParentPage().getMuleProject();
            final String ramlUri = CoreUtils.getURIFromResource(muleProject, intermediateValue);
            return RamlUtils.getBaseUriHost(ramlUri);
        } else {
            return editor.getValue();
        }
    }
}
