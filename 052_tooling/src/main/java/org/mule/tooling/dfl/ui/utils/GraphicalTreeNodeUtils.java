package org.mule.tooling.dfl.ui.utils;

import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class GraphicalTreeNodeUtils {

  /**
   * Returns true if the specified node is the unresolved metadata node.
   */
  public static boolean isUnresolvedMetadataNodeId(GraphicalTreeNode<?> treeNode) {
    // A null node yields false. Only the node id is compared.
    if (treeNode != null && "WEAVE_UNRESOLVED_METADATA_EVENT".equals(treeNode.getId())) {
      return true;
    }
    return false;
  }
}
