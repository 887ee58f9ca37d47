/*
 * Lets a tree node's children be computed on demand from that node.
 */
package org.mule.tooling.ui.widgets.tree.model;

import java.util.List;

public interface IGraphicalChildrenProvider<T> {

	public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<T> parent);
	
}
