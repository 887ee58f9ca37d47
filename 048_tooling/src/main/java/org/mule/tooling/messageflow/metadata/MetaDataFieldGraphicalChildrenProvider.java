/*
 * Expands a node whose model is a metadata type by passing the node, its model and a sort flag to
 * the static MetadataTypeGraphicalChildrenProvider.getChildren.
 */
package org.mule.tooling.messageflow.metadata;

import java.util.List;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;

public class MetaDataFieldGraphicalChildrenProvider implements IGraphicalChildrenProvider<MetadataType> {

    /**
     * The flag is fixed at construction and passed through unchanged on every call; the
     * no-argument constructor sets it to true.
     */
    private boolean isSortNeeded;

    public MetaDataFieldGraphicalChildrenProvider() {
        this(true);
    }

    public MetaDataFieldGraphicalChildrenProvider(boolean isSortNeeded) {
        this.isSortNeeded = isSortNeeded;
    }

    @Override
    public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<MetadataType> parent) {
        return MetadataTypeGraphicalChildrenProvider.getChildren(parent, parent.getModel(), isSortNeeded);
    }

}
