/*
 * Gives every parent node the same fixed list of children, the one passed to the constructor,
 * whatever parent is asked about.
 */
package org.mule.tooling.ui.widgets.tree.model;

import java.util.List;

public class DefaultGraphicalChildrenProvider<T> implements IGraphicalChildrenProvider<T>{

	private List<GraphicalTreeNode<?>> children;

	public DefaultGraphicalChildrenProvider(List<GraphicalTreeNode<?>> children) {
		this.children = children;
	}

	@Override
	public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<T> parent) {
		return this.children;
	}

}
