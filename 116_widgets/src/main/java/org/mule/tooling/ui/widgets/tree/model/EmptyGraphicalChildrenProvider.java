/*
 * Reports no children for any parent by returning the shared empty immutable list.
 */
package org.mule.tooling.ui.widgets.tree.model;

import java.util.Collections;
import java.util.List;

public class EmptyGraphicalChildrenProvider<T> implements IGraphicalChildrenProvider<T>{

	@Override
	public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<T> parent) {
		return Collections.emptyList();
	}

}
