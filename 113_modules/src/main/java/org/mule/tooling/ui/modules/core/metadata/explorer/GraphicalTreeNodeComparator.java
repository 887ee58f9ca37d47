/*
 * Orders tree nodes by label using case-sensitive String.compareTo. A null label on the first node
 * throws.
 */
package org.mule.tooling.ui.modules.core.metadata.explorer;

import java.util.Comparator;

final class GraphicalTreeNodeComparator implements Comparator<GraphicalTreeNode> {
   
	@Override
	public int compare(GraphicalTreeNode o1, GraphicalTreeNode o2) {
		return o1.getLabel().compareTo(o2.getLabel());
	}
}
