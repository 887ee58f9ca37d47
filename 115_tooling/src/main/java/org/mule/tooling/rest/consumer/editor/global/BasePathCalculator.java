/*
 * Supplies the base-path field for a RAML-driven editor. The field's intermediate text is resolved
 * against the editor page's Mule project into a RAML URI, and the base path is read from that
 * RAML's base URI.
 */
package org.mule.tooling.rest.consumer.editor.global;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.rest.consumer.utils.RamlUtils;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.IValueCalculator;

public class BasePathCalculator implements IValueCalculator {    

    @Override
    public String value(String intermediateValue, AbstractFieldEditor editor, IMessageFlowNode node) {
        // A null node, or a shouldRecalcValues flag that is missing or not "true" in any case,
        // skips recalculation.
        if (RamlCalculatorUtils.shouldRecalcValues(node)) {
            final IMuleProject muleProject = editor.getParentPage().getMuleProject();
            final String ramlUri = CoreUtils.getURIFromResource(muleProject, intermediateValue);            
            return RamlUtils.getBaseUriBasePath(ramlUri);
        } else {
            // Returns whatever the editor already holds, unchanged.
            return editor.getValue();
        }
    }
}
