package org.mule.tooling.dfl.ui.graphical.references.properties;

import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

/**
 * The tree node the segment was read from.
 */
public class NodeSegmentProperty implements ISegmentProperty {

	private final GraphicalTreeNode<?> node;

	public NodeSegmentProperty(GraphicalTreeNode<?> node) {
		this.node = node;
	}

	public GraphicalTreeNode<?> getNode() {
		return node;
	}
}
