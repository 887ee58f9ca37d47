/*
 * Expands a message pair node into "Payload" and "Attributes" children. Each child pairs the
 * actual and expected types taken from the two messages, through getPayload and getAttributes.
 * Both children use a ComparableMetadataTypeGraphicalChildrenProvider, which shows one child when
 * the pair matches and two prefixed children when it differs.
 */
package org.mule.tooling.messageflow.metadata;

import java.util.Arrays;
import java.util.List;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataMessage;
import org.mule.tooling.metadata.datasense.MetadataPair;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;

public class MetadataMessageGraphicalChildrenProvider
        implements IGraphicalChildrenProvider<MetadataPair<MetadataMessage, MetadataMessage>> {

    private static final String PAYLOAD = "Payload";
    private static final String PAYLOAD_DESCRIPTION =
            "The most important part of the Mule message because it contains the data your Mule " +
            "application processes";
    private static final String ATTRIBUTES = "Attributes";
    private static final String ATTRIBUTES_DESCRIPTION = "Attributes are related to payload content";

    @Override
    public List<GraphicalTreeNode<?>> getChildren(
            GraphicalTreeNode<MetadataPair<MetadataMessage, MetadataMessage>> parent) {
        // The pair is read from the parent node's model, so a parent must carry a non-null message
        // pair.
        MetadataPair<MetadataMessage, MetadataMessage> messageMetadataPair = parent.getModel();
        MetadataMessage actualMetadataMessage = messageMetadataPair.getActual();
        MetadataMessage expectedMetadataMessage = messageMetadataPair.getExpected();
        // Both messages are dereferenced, so a null on either side throws a NullPointerException
        // here.
        MetadataType actualPayload = actualMetadataMessage.getPayload();
        MetadataType expectedPayload = expectedMetadataMessage.getPayload();

        MetadataPair<MetadataType, MetadataType> payloadMetadataPair =
                new MetadataPair<>(actualPayload, expectedPayload);
        // The node is created without a parent node, and its children are built only when it is
        // expanded.
        GraphicalTreeNode<MetadataPair<MetadataType, MetadataType>> payload =
                new GraphicalTreeNode<>(PAYLOAD, PAYLOAD_DESCRIPTION, payloadMetadataPair,
                                        new ComparableMetadataTypeGraphicalChildrenProvider());
        // Attributes are paired in the same way as the payload, so differences in attributes are
        // also shown as actual and expected children.
        MetadataType actualAttributes = actualMetadataMessage.getAttributes();
        MetadataType expectedAttributes = expectedMetadataMessage.getAttributes();
        MetadataPair<MetadataType, MetadataType> attributesMetadataPair =
                new MetadataPair<>(actualAttributes, expectedAttributes);
        GraphicalTreeNode<MetadataPair<MetadataType, MetadataType>> attributes =
                new GraphicalTreeNode<>(ATTRIBUTES, ATTRIBUTES_DESCRIPTION, attributesMetadataPair,
                                        new ComparableMetadataTypeGraphicalChildrenProvider());

        // The order is fixed, payload then attributes; Arrays.asList returns a fixed-size list, so
        // callers cannot add or remove entries.
        return Arrays.asList(payload, attributes);
    }
}
