/*
 * Dialog action that asks for fresh values for an enum field editor. It makes a test copy of the
 * node, replaces its properties with those gathered from all open editor pages, and dispatches a
 * value-provider request only when every prerequisite field has a value.
 */
package org.mule.tooling.ui.modules.core.widgets.editors.options;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.EditorHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.IDialogAction;

public class RefreshValuesAction implements IDialogAction {

    @Override
    public void click(final IFieldEditor editor, final AttributesPropertyPage page) {
        IMessageFlowNode node = page.getMessageFlowNode();
        // Without a node the click does nothing.
        if (node != null) {
            List<MessageFlowNodeComposite> pages = EditorHelper.getAllCurrentEditorPages(editor);

            // The supplier is called once here and is also handed to the request, so later copies
            // of the node can be made from it.
            Supplier<IMessageFlowNode> generateNodeToTestSupplier = MessageFlowUtils.generateNodeToTestSupplier(node);
            IMessageFlowNode updatedCurrentNode = generateNodeToTestSupplier.get();

            // Copying in the merged properties means unsaved edits from every current page count
            // toward the prerequisite check and the request key.
            Function<IMessageFlowNode, PropertyCollectionMap> updatedPropertiesProvider = MessageFlowUtils.updatedPropertiesProvider(pages);
            PropertyCollection properties = updatedPropertiesProvider.apply(updatedCurrentNode).asPropertyCollection();
            updatedCurrentNode.setProperties(properties);

            // Assumes the editor's helper is an EnumHelper; any other helper fails with
            // ClassCastException.
            EnumHelper enumHelper = (EnumHelper) editor.getHelper();

            boolean areAllRequiredFieldsConfigured = ValueProviderUtils.areAllPrerequisitedFieldsConfigured(editor, properties);
            if (areAllRequiredFieldsConfigured) {
                ValueProviderKey key = ValueProviderUtils.createValueProviderRequestKey(editor, node, properties, enumHelper);
                ValueProviderUtils.dispatchValueProviderRequest(editor, node, generateNodeToTestSupplier, updatedCurrentNode, updatedPropertiesProvider, properties, key);
            }
        }
    }

}
