/*
 * Turns a MetadataType into child tree nodes with a visitor that flattens structure. An object
 * yields one node per field whose key is not a pattern, and each field node gets a new provider of
 * this family for its own children. Arrays contribute the children of their element type, and
 * unions and intersections contribute those of each member type in order, with no merging of
 * repeats. When sorting is on, each level, including the nested calls for arrays, is sorted with
 * GraphicalTreeNodeComparator.
 */
package org.mule.tooling.messageflow.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.IntersectionType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.model.UnionType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;
import org.mule.tooling.client.metadata.MetadataTypeHelper;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNodeComparator;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;

public class MetadataTypeGraphicalChildrenProvider implements IGraphicalChildrenProvider<MetadataType> {

	/**
	 * Passed to every visitor and field-node provider created from here, so one choice holds for
	 * the whole subtree.
	 */
	private boolean isSortNeeded;

	public MetadataTypeGraphicalChildrenProvider() {
		this(false);
	}

	public MetadataTypeGraphicalChildrenProvider(boolean isSortNeeded) {
		this.isSortNeeded = isSortNeeded;
	}

	@Override
	public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<MetadataType> parent) {
		MetadataType model = (MetadataType) parent.getModel();
		return getChildren(parent, model, isSortNeeded);
	}

	/**
	 * A null model gives an empty list. The visitor appends to result, and the sort runs only
	 * after the whole walk.
	 */
	public static List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<?> parent, MetadataType model,
			boolean isSortNeeded) {
		List<GraphicalTreeNode<?>> result = new ArrayList<>();
		if (model != null) {
			MetadataTypeVisitor visitor = new DefaultMetadataTypeVisitor(parent, result, isSortNeeded);
			model.accept(visitor);

		}
		if (isSortNeeded) {
			Collections.sort(result, new GraphicalTreeNodeComparator());
		}
		return result;
	}

	private static class DefaultMetadataTypeVisitor extends MetadataTypeVisitor {

		private boolean isSortNeeded;
		private GraphicalTreeNode<?> parent;
		private List<GraphicalTreeNode<?>> result;

		public DefaultMetadataTypeVisitor(GraphicalTreeNode<?> parent, List<GraphicalTreeNode<?>> result,
				boolean isSortNeeded) {
			this.parent = parent;
			this.result = result;
			this.isSortNeeded = isSortNeeded;
		}

		/**
		 * Arrays add no node of their own; the element type's children appear directly under
		 * parent, so an array of objects shows the object's fields.
		 */
		public void visitArrayType(ArrayType arrayType) {
			Optional<MetadataType> type = Optional.ofNullable(arrayType.getType());
			if (type.isPresent()) {
				result.addAll(MetadataTypeGraphicalChildrenProvider.getChildren(parent, type.get(), isSortNeeded));
			}
		}

		public void visitObjectField(ObjectFieldType objectFieldType) {
			// Pattern keys are skipped, so only fields with fixed names appear.
			if (!objectFieldType.getKey().isPattern()) {
				result.add(new GraphicalTreeNode<>(parent, MetadataTypeHelper.getModelLabel(objectFieldType),
						MetadataTypeHelper.getDescription(objectFieldType), objectFieldType,
						new MetadataFieldObjectTypeGraphicalChildrenProvider(isSortNeeded)));
			}
		}

		public void visitObject(ObjectType objectType) {
			for (ObjectFieldType objectFieldType : objectType.getFields()) {
				objectFieldType.accept(this);
			}
		}

		/**
		 * Example: a union of {a, b} and {b} yields a, b, b; matching names are not merged.
		 */
		public void visitUnion(UnionType unionType) {
			for (MetadataType type : unionType.getTypes()) {
				type.accept(this);
			}
		}

		public void visitIntersection(IntersectionType intersectionType) {
			for (MetadataType type : intersectionType.getTypes()) {
				type.accept(this);
			}
		}
	}
}
