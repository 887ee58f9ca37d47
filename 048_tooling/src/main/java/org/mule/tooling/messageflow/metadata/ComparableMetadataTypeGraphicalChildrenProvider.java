/*
 * Expands a tree node that holds an actual/expected pair of metadata types into child nodes for
 * display. When MetadataUtils.different reports that the two types differ, it returns two
 * children, prefixed "(Actual)" and "(Expected)". Otherwise it returns a single unprefixed child
 * for the actual type. Each child carries its type as the model and a fresh
 * MetadataTypeGraphicalChildrenProvider, so the type's own structure expands below it.
 */
package org.mule.tooling.messageflow.metadata;

import java.util.Arrays;
import java.util.List;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataTypeHelper;
import org.mule.tooling.metadata.datasense.MetadataPair;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;

public class ComparableMetadataTypeGraphicalChildrenProvider
        implements IGraphicalChildrenProvider<MetadataPair<MetadataType, MetadataType>> {

    private static final String ACTUAL = "(Actual)";
    private static final String EXPECTED = "(Expected)";

    public ComparableMetadataTypeGraphicalChildrenProvider() {}

    @Override
    public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<MetadataPair<MetadataType, MetadataType>> parent) {
        MetadataPair<MetadataType, MetadataType> metadataPair = parent.getModel();
        MetadataType actual = metadataPair.getActual();
        MetadataType expected = metadataPair.getExpected();

        // Expected is passed first and actual second; when they match, only the actual type is
        // shown and the expected side is left out of the tree.
        if (MetadataUtils.different(expected, actual)) {
            // The list order fixes the display order: the actual node always comes before the
            // expected node.
            return Arrays.asList(newNode(parent, actual).prefix(ACTUAL), newNode(parent, expected).prefix(EXPECTED));
        } else {
            return Arrays.asList(newNode(parent, actual));
        }
    }

    private GraphicalTreeNode<MetadataType> newNode(GraphicalTreeNode<MetadataPair<MetadataType, MetadataType>> parent,
                                                    MetadataType metadataType) {
        // The child is parented to the pair node, and its label and description come from
        // MetadataTypeHelper for that single type.
        return new GraphicalTreeNode<>(parent, MetadataTypeHelper.getModelLabel(metadataType),
                                       MetadataTypeHelper.getDescription(metadataType),
                                       metadataType,
                                       new MetadataTypeGraphicalChildrenProvider());
    }

}
