/*
 * Supplies the port field for a RAML-driven editor. The intermediate text names a RAML resource,
 * which is resolved to a URI in the editor page's Mule project before the port of its base URI is
 * read.
 */
package org.mule.tooling.rest.consumer.editor.global;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.rest.consumer.utils.RamlUtils;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.IValueCalculator;

public class PortCalculator implements  IValueCalculator {
    @Override
    public String value(String intermediateValue, AbstractFieldEditor editor, IMessageFlowNode node) {
        if (RamlCalculatorUtils.shouldRecalcValues(node)) {
            final IMuleProject muleProject = editor.getParentPage().getMuleProject(); 
            final String ramlLocationUri = CoreUtils.getURIFromResource(muleProject, intermediateValue);            
            return RamlUtils.getBaseUriPort(ramlLocationUri);
        } else {
            // Without the recalculation flag, the stored editor value is returned unchanged.
            return editor.getValue();
        }
    }
}
