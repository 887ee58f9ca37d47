/*
 * Replaces a loaded attribute value with the string "true" or "false" taken from an enablement
 * handler's result for the node's property collections.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;

public class EnablementLoadValueModifier implements ILoadedValueModifier {

    private IEnablementHandler enablement;

    /**
     * The original value, editor and node are ignored. setEnablement must be called first, or the
     * null field throws a NullPointerException.
     */
    @Override
    public String getModifiedValue(IFieldEditor currentFieldEditor, IMessageFlowNode currentNode,
            PropertyCollectionMap propertyCollections, String originalValue) {
        return Boolean.toString(enablement.getEnabled(propertyCollections));
    }

    public void setEnablement(IEnablementHandler enablement) {
        this.enablement = enablement;
    }

}
