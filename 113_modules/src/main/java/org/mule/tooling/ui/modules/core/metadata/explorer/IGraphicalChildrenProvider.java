/*
 * Supplies the child nodes that a tree node returns when its model is not itself a node.
 */
package org.mule.tooling.ui.modules.core.metadata.explorer;

public interface IGraphicalChildrenProvider {
	GraphicalTreeNode[] getChildern(GraphicalTreeNode n);
}
