/*
 * Turns a metadata model into tree nodes: a list is unwrapped to its element model, a structured
 * model yields one node per field, and any other model yields no children. Each field node gets a
 * MetaDataFieldGraphicalChildrenProvider carrying the same sort flag, so deeper fields come back
 * through this same static method when the tree expands them.
 */
package org.mule.tooling.ui.modules.core.metadata.explorer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.mule.common.metadata.ListMetaDataModel;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.StructuredMetaDataModel;
import org.mule.tooling.ui.modules.core.metadata.MetadataModelHelper;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNodeComparator;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;

public class MetaDataModelGraphicalChildrenProvider implements IGraphicalChildrenProvider<MetaDataModel> {

	private boolean isSortNeeded;

	public MetaDataModelGraphicalChildrenProvider() {
		this(true);
	}

	public MetaDataModelGraphicalChildrenProvider(boolean isSortNeeded) {
		this.isSortNeeded = isSortNeeded;
	}

	@Override
	public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<MetaDataModel> parent) {
		MetaDataModel model = parent.getModel();
		return getChildren(parent, model, isSortNeeded);
	}

	public static List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<?> parent, MetaDataModel model, boolean isSortNeeded) {
		List<GraphicalTreeNode<?>> result = new ArrayList<GraphicalTreeNode<?>>();
		if (model instanceof ListMetaDataModel) {
			ListMetaDataModel listMetaDataModel = (ListMetaDataModel) model;
			MetaDataModel elementModel = listMetaDataModel.getElementModel();
			if (elementModel != null) {
				// A list adds no node of its own; its element's children appear directly under the
				// parent, and lists of lists unwrap recursively. A null element model falls
				// through to an empty result.
				return getChildren(parent, elementModel, isSortNeeded);
			}
		} else if (model instanceof StructuredMetaDataModel) {
			List<MetaDataField> fields = ((StructuredMetaDataModel) model).getFields();
			// Copied into a new array so that sorting never reorders the model's own field list.
			MetaDataField[] sortedFields = fields.toArray(new MetaDataField[fields.size()]);
			if (isSortNeeded) {
				Arrays.sort(sortedFields, new FieldNameComparator());
			}
			for (MetaDataField metaDataField : sortedFields) {
				result.add(new GraphicalTreeNode<MetaDataField>(parent, MetadataModelHelper.getFieldLabel(metaDataField), MetadataModelHelper
						.getFieldDescription(metaDataField),
						metaDataField, new MetaDataFieldGraphicalChildrenProvider(isSortNeeded)));
			}
		}
		// A second sort by GraphicalTreeNodeComparator runs over the built nodes; with sorting
		// off, fields keep the model's order.
		if (isSortNeeded) {
			Collections.sort(result, new GraphicalTreeNodeComparator());
		}
		return result;
	}
}
