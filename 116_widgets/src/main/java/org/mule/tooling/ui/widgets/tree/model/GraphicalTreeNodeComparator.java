/*
 * Orders tree nodes by label using case-sensitive String comparison.
 */
package org.mule.tooling.ui.widgets.tree.model;

import java.util.Comparator;

public final class GraphicalTreeNodeComparator implements Comparator<GraphicalTreeNode<?>> {
	@Override
	public int compare(GraphicalTreeNode<?> o1, GraphicalTreeNode<?> o2) {
		return o1.getLabel().compareTo(o2.getLabel());
	}
}
