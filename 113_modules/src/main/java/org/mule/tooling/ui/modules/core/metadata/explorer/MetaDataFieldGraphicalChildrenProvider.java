/*
 * Expands a field node by passing the field's own model to the static getChildren of
 * MetaDataModelGraphicalChildrenProvider, so nested structures and lists are unfolded one level at
 * a time. The sort flag defaults to true and is handed on unchanged.
 */
package org.mule.tooling.ui.modules.core.metadata.explorer;

import java.util.List;

import org.mule.common.metadata.MetaDataField;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;

public class MetaDataFieldGraphicalChildrenProvider implements IGraphicalChildrenProvider<MetaDataField> {

	private boolean isSortNeeded;

	public MetaDataFieldGraphicalChildrenProvider() {
		this(true);
	}

	public MetaDataFieldGraphicalChildrenProvider(boolean isSortNeeded) {
		this.isSortNeeded = isSortNeeded;
	}

	@Override
	public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<MetaDataField> parent) {
		return MetaDataModelGraphicalChildrenProvider.getChildren(parent, parent.getModel().getMetaDataModel(), isSortNeeded);
	}

}
