/*
 * Builds the child nodes of an object field node in the graphical output tree by handing the field
 * itself to the shared static builder in MetaDataModelSafeRecursionChildrenProvider, which expands
 * the field's value and appends its attributes. The recursion stack, live data provider and
 * selector expression are fixed at construction and reused on every expansion.
 */
package org.mule.tooling.dfl.ui.output;

import java.util.List;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.tooling.dfl.ui.graphical.livedata.DataWeaveValueSelectorExpression;
import org.mule.tooling.dfl.ui.graphical.livedata.EmptyTreeLiveDataProvider;
import org.mule.tooling.dfl.ui.graphical.livedata.ITreeLiveDataProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;

/**
 * This children provider supports recursion for object fields.
 */
public class MetaDataFieldSafeRecursionChildrenProvider implements IGraphicalChildrenProvider<ObjectFieldType> {

	private SafeRecursion safeRecursion;
	private ITreeLiveDataProvider treeLiveDataProvider;
	private DataWeaveValueSelectorExpression parentExpression;
	
	/**
	 * Without a live data source or parent expression, it uses an EmptyTreeLiveDataProvider and
	 * the root selector expression.
	 */
	public MetaDataFieldSafeRecursionChildrenProvider(SafeRecursion safeRecursion) {
		this(safeRecursion, new EmptyTreeLiveDataProvider(), DataWeaveValueSelectorExpression.rootExpression());
	}

	public MetaDataFieldSafeRecursionChildrenProvider(SafeRecursion safeRecursion, ITreeLiveDataProvider treeLiveDataProvider) {
		this(safeRecursion, treeLiveDataProvider, DataWeaveValueSelectorExpression.rootExpression());
	}
	
	public MetaDataFieldSafeRecursionChildrenProvider(SafeRecursion safeRecursion, ITreeLiveDataProvider treeLiveDataProvider, DataWeaveValueSelectorExpression parentExpression) {
		this.safeRecursion = safeRecursion;
		this.treeLiveDataProvider = treeLiveDataProvider;
		this.parentExpression = parentExpression;
	}

	/**
	 * Do the real work of resolving children from a model
	 */
	@Override
	public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<ObjectFieldType> parent) {
		// The field itself is passed as the model, so the builder takes its ObjectFieldType branch
		// rather than the branch for the value's type.
		return MetaDataModelSafeRecursionChildrenProvider.getChildren(parent, (MetadataType)parent.getModel(), safeRecursion, treeLiveDataProvider, parentExpression);
	}

}
