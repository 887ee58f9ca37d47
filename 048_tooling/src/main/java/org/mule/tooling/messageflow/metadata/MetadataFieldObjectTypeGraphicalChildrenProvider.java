/*
 * Expands a node for an object field in two parts. First it adds one child for each attribute on
 * the field's key, then it appends the children that
 * MetadataTypeGraphicalChildrenProvider.getChildren derives from the field's value type. The same
 * sort flag is passed to both parts.
 */
package org.mule.tooling.messageflow.metadata;

import java.util.ArrayList;
import java.util.List;

import org.mule.metadata.api.model.AttributeFieldType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.tooling.client.metadata.MetadataTypeHelper;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;

public class MetadataFieldObjectTypeGraphicalChildrenProvider implements IGraphicalChildrenProvider<ObjectFieldType> {

    /**
     * The no-argument constructor sets this flag to true, and it is passed on to every child
     * provider created here.
     */
    private boolean isSortNeeded;

    public MetadataFieldObjectTypeGraphicalChildrenProvider() {
        this(true);
    }

    public MetadataFieldObjectTypeGraphicalChildrenProvider(boolean isSortNeeded) {
        this.isSortNeeded = isSortNeeded;
    }

    @Override
    public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<ObjectFieldType> parent) {
        List<GraphicalTreeNode<?>> list = new ArrayList<>();
        // Attributes come from the key of the field, not from its value; each attribute node gets
        // a MetaDataFieldGraphicalChildrenProvider, so an attribute expands like any other
        // metadata type.
        for (AttributeFieldType attributeFieldType : parent.getModel().getKey().getAttributes()) {
            list.add(new GraphicalTreeNode<>(parent,
                                             MetadataTypeHelper.getModelLabel(attributeFieldType),
                                             MetadataTypeHelper.getDescription(attributeFieldType),
                                             attributeFieldType,
                                             new MetaDataFieldGraphicalChildrenProvider(isSortNeeded)));
        }
        // Value children are appended after the loop, so attribute nodes always come before the
        // value type's own children.
        list.addAll(MetadataTypeGraphicalChildrenProvider.getChildren(parent, parent.getModel().getValue(), isSortNeeded));
        return list;
    }

}
