package org.mule.tooling.dfl.ui.graphical.references.properties;

import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

/**
 * The siblings shown before the segment's node, nearest last; new code for the node goes after the code of the
 * nearest one already written.
 */
public class PreviousNodesProperty implements ISegmentProperty {

	private final GraphicalTreeNode<?>[] previousNodes;

	public PreviousNodesProperty(GraphicalTreeNode<?>[] previousNodes) {
		this.previousNodes = previousNodes;
	}

	public GraphicalTreeNode[] getPreviousNodes() {
		return previousNodes;
	}
}
