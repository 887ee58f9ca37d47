/*
 * Reacts to DataSense job results for the node shown on an EnumFieldEditor's property page. On
 * success it first confirms that the job concerns that page. It then builds a metadata request
 * from the node, the pending edits of all open pages and the configured key parts. If options are
 * already cached it refreshes the editor at once, and the request also carries a callback that
 * refreshes the editor whenever options are delivered. On error it turns the editor's warning
 * indicator on when the page matches.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.event.IDataSenseJobListenerAdapter;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.metadata.MetadataRequestContext;
import org.mule.tooling.ui.modules.core.metadata.MetadataRetrievalManager;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;

final public class MultiLevelTypeChooserDataSenseJobListener extends IDataSenseJobListenerAdapter {


    private final EnumFieldEditor enumFieldEditor;
    /**
     * Key components forwarded in every metadata request built here.
     */
    private final List<String> keyParts;

    public MultiLevelTypeChooserDataSenseJobListener(EnumFieldEditor enumFieldEditor, List<String> keyParts) {
        this.enumFieldEditor = enumFieldEditor;
        this.keyParts = keyParts;
    }


    @Override
    public void onDataSenseJobSuccessfulCompletion(IMuleProject muleProject, IMessageFlowNode node) {
        AttributesPropertyPage page = enumFieldEditor.getParentPage();

        // Events for other projects or other nodes are ignored.
        if (projectAndNodeBelongsToPropertyPage(muleProject, node, page)) {
            MuleConfiguration muleConfiguration = page.getContext().getMuleConfiguration();
            MulePath mulePath = muleConfiguration.getPathFor(node);
            // Without a path in the configuration no component path can be built, so nothing is
            // requested.
            if (mulePath == null) {
                return;
            }

            List<MessageFlowNodeComposite> pages = EditorHelper.getAllCurrentEditorPages(page);
            IMessageFlowNode updatedCurrentNode = MessageFlowUtils.getMessageFlowNodeWithUpdatedProperties(node, pages);

            MetadataRequestContext requestContext = MetadataRequestContext.newBuilder()
                    .withMuleProject(muleProject)
                    .withPropertyPage(page)
                    .withOriginalNode(node)
                    .withUpdatedNode(updatedCurrentNode)
                    .withEnumOptionsConsumer(x -> enumFieldEditor.refreshEditor(enumFieldEditor.getValue(), false))
                    .withKeyComponents(keyParts)
                    .withMuleConfiguration(muleConfiguration)
                    .withComponentPath(mulePath.toPath())
                    .build();

            List<EnumOption> cachedMetadataTypes =
                    MetadataRetrievalManager
                            .getEnumOptionsMetadataKeys(requestContext);
            // A null or empty result leaves the warning indicator and the editor as they are.
            if (cachedMetadataTypes != null && !cachedMetadataTypes.isEmpty()) {
                enumFieldEditor.toogleWarningIndicator(false);
                enumFieldEditor.refreshEditor(enumFieldEditor.getValue(), false);
            }
        }
    }

    /**
     * Matches when the page's project equals the event's project and the page node's metadata
     * cache key is non-blank and equal to the key of a node generated from the page's host.
     */
    private boolean projectAndNodeBelongsToPropertyPage(IMuleProject muleProject, IMessageFlowNode messageFlowNode, AttributesPropertyPage attributesPropertyPage) {
        IMessageFlowNode currentNode = attributesPropertyPage.getMessageFlowNode();
        IMessageFlowNode updatedNode = MessageFlowUtils.generateNodeToTest(currentNode, attributesPropertyPage.getHost());
        String currentMetadataCacheKey = MetadataHelpers.getMetadataCacheKey(currentNode);
        String metadataCacheKey = MetadataHelpers.getMetadataCacheKey(updatedNode);
        if (attributesPropertyPage.getMuleProject().equals(muleProject) && StringUtils.isNotBlank(currentMetadataCacheKey) && currentMetadataCacheKey.equals(metadataCacheKey)) {
            return true;
        }
        return false;
    }

    @Override
    public void onDataSenseJobError(IMuleProject muleProject, IMessageFlowNode messageFlowNode) {
        // Matching on error uses MetadataHelpers.belongsToPropertyPage, not the cache key
        // comparison used on success.
        if (MetadataHelpers.belongsToPropertyPage(muleProject, messageFlowNode, enumFieldEditor.getParentPage())) {
            enumFieldEditor.toogleWarningIndicator(true);
        }
    }
}
