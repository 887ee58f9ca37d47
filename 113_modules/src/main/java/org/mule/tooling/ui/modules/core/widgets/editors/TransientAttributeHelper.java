/*
 * Attribute helper that adds nothing to the generated element. It reports that expressions are
 * unsupported, and its fillElement is empty, so the element, node and collections are left
 * untouched for this attribute.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.HashSet;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class TransientAttributeHelper extends AttributeHelper {

    public TransientAttributeHelper(String id, Class<?> type, boolean required) {
        super(id, type, required);
    }

    @Override
    public boolean isSupportsExpressions() {
        return false;
    }

    @Override
    public void fillElement(IElementWrapper el, IMessageFlowNode node, PropertyCollectionMap propertyCollectionMap, IFlowTransformerContext context,
                            IReadOnlyPropertyCollection collection, HashSet<String> handledElements) {
    }
}
