/*
 * Decides whether the refresh-types button is enabled. The button is enabled only when the node,
 * with every open editor page's pending values applied, references a configuration that uses
 * metadata. A null page or a blank reference disables it.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class RefreshTypesButtonEnablement implements IButtonEnablement {
    public RefreshTypesButtonEnablement() {
    }

    @Override
    public boolean isEnabled(AttributeHelper attributeHelper, AttributesPropertyPage parentPage) {

        if (parentPage != null) {
            IMessageFlowNode nodeWithOldProperties = parentPage.getMessageFlowNode();

            List<MessageFlowNodeComposite> pages = EditorHelper.getAllCurrentEditorPages(parentPage);
            // A separate node is made from the page's node to test against, so the page's node
            // itself is left unchanged.
            IMessageFlowNode nodeWithNewProperties = (IMessageFlowNode) MessageFlowUtils.generateNodeToTestSupplier(nodeWithOldProperties).get();
            Function<IMessageFlowNode, PropertyCollectionMap> updatedPropertiesProvider = MessageFlowUtils.updatedPropertiesProvider(pages);
            // Properties collected from all current editor pages replace the test node's
            // properties, so the check sees unsaved edits, such as a newly chosen config
            // reference.
            nodeWithNewProperties.setProperties(updatedPropertiesProvider.apply(nodeWithNewProperties).asPropertyCollection());

            String configReferenceName = MetadataUtils.getGlobalReference(nodeWithNewProperties);
            if(StringUtils.isNotBlank(configReferenceName)) {
                MuleConfiguration muleConfiguration = parentPage.getContext().getMuleConfiguration();
                IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
                // The result depends only on whether the referenced configuration uses metadata.
                return MetadataHelpers.configUsesMetadata(muleConfiguration, muleProject, configReferenceName);
            }
        }
        return false;
    }
}
