/*
 * Checks a list of prerequisite property names against the node, including the pending values from
 * every open editor page. Each name is looked up both as a plain property and as a property
 * collection.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.List;
import java.util.function.Function;

import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class RefreshTypesButtonEnabler implements IButtonEnablement {
    public RefreshTypesButtonEnabler() {
    }

    @Override
    public boolean isEnabled(AttributeHelper attributeHelper, AttributesPropertyPage parentPage) {

        // The check runs only when a page exists and the attribute declares prerequisites;
        // otherwise control goes straight to the final return.
        if (parentPage != null && attributeHelper.getPrerequisites().isPresent()) {
            List<String> prerequisites = (List<String>) attributeHelper.getPrerequisites().get();
            IMessageFlowNode nodeWithOldProperties = parentPage.getMessageFlowNode();

            List<MessageFlowNodeComposite> pages = EditorHelper.getAllCurrentEditorPages(parentPage);
            IMessageFlowNode nodeWithNewProperties = (IMessageFlowNode) MessageFlowUtils.generateNodeToTestSupplier(nodeWithOldProperties).get();
            Function<IMessageFlowNode, PropertyCollectionMap> updatedPropertiesProvider = MessageFlowUtils.updatedPropertiesProvider(pages);
            // A separate node is made from the page's node and given the properties gathered from
            // all current editor pages, so the check sees unsaved edits and the page's node stays
            // unchanged.
            nodeWithNewProperties.setProperties(updatedPropertiesProvider.apply(nodeWithNewProperties).asPropertyCollection());

            IReadOnlyPropertyCollection properties = nodeWithNewProperties.getProperties();
            for (String prerequisite : prerequisites) {
                // A prerequisite counts as present if it exists as a plain property or as a
                // property collection. The first missing prerequisite returns at once.
                if (properties.getProperty(prerequisite) != null || properties.getPropertyCollection(prerequisite) != null) {
                    continue;
                } else {
                    return true;
                }
            }
        }
        return true;
    }
}
