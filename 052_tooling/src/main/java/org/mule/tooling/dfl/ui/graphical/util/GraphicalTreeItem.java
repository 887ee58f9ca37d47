/*
 * Pairs a tree item with the model node a lookup resolved to, and with a flag telling whether that
 * node has its own tree item. Converts the item's bounds into y coordinates. Instances come from
 * of(), or from the shared empty() sentinel. The sentinel always reports isDisposed() as true and
 * returns null from getTreeItem(), and callers use it as "not found".
 */
package org.mule.tooling.dfl.ui.graphical.util;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class GraphicalTreeItem {

  private TreeItem treeItem;
  private boolean isReachable;
  private boolean lazyComputation;
  private GraphicalTreeNode<?> node;
  private static final GraphicalTreeItem EMPTY = new EmptyGraphicalTreeItem();
  /**
   * A separate sentinel instance from EMPTY, so identity checks against one never match the other.
   */
  public static final GraphicalTreeItem NULL = new EmptyGraphicalTreeItem();

  private GraphicalTreeItem() {}

  public TreeItem getTreeItem() {
    return treeItem;
  }

  public GraphicalTreeNode<?> getNode() {
    return node;
  }

  /**
   * Gives the y of column 0 relative to the client area, plus the header height. The sentinel's
   * treeItem field is null, so this needs an instance made by of().
   */
  public int getInitialYAxis(Rectangle treeClientArea) {
    Tree tree = this.treeItem.getParent();
    return this.treeItem.getBounds(0).y - treeClientArea.y + tree.getHeaderHeight();
  }

  public int getMiddleYAxis(int leftItemHeight, Rectangle treeClientArea) {
    return getMiddleYAxis(getInitialYAxis(treeClientArea), leftItemHeight);
  }

  /**
   * Adds half the row height and two grid line widths, e.g. 40 + 20 * 0.5 + 2 * 1 = 52, then
   * truncates to int.
   */
  public int getMiddleYAxis(int initialYAxis, int leftItemHeight) {
    Tree tree = this.treeItem.getParent();
    return (int) (initialYAxis + leftItemHeight * 0.5 + 2 * tree.getGridLineWidth());
  }

  /**
   * Moves treeItem to the last child whose field key local name is text(). The node field stays
   * unchanged.
   */
  public void findTextXmlNode() {
    for (TreeItem childItem : treeItem.getItems()) {
      if (childItem.getData() instanceof GraphicalTreeNode) {
        GraphicalTreeNode<?> node = (GraphicalTreeNode<?>) childItem.getData();
        if (node.getModel() instanceof ObjectFieldType) {
          ObjectFieldType field = (ObjectFieldType) node.getModel();
          if ("text()".equals(field.getKey().getName().getLocalPart())) {
            treeItem = childItem;
          }
        }
      }
    }
  }

  public boolean isReachable() {
    return isReachable;
  }

  public boolean isDisposed() {
    return this.treeItem.isDisposed();
  }

  /**
   * Compares by identity against the item's data, not with equals.
   */
  public boolean isNodeAssigned(GraphicalTreeNode<?> node) {
    if (this.treeItem.getData() == node) {
      return true;
    }
    return false;
  }

  /**
   * Runs only once, guarded by lazyComputation. It replaces the item with the nearest visible
   * parent that TreeViewerHelper computes, and isReachable stays true only if the item was
   * unchanged by that step.
   */
  public void computeVisibleItem() {
    if (!this.lazyComputation) {
      TreeItem prevTreeItem = this.treeItem;
      this.treeItem = TreeViewerHelper.getNearestVisibleParentItem(this.treeItem);
      this.isReachable = this.isReachable && prevTreeItem == this.treeItem;
      this.lazyComputation = true;
    }
  }

  public static GraphicalTreeItem of(TreeItem treeItem, GraphicalTreeNode<?> node, boolean isReachable) {
    GraphicalTreeItem graphicalTreeItem = new GraphicalTreeItem();
    graphicalTreeItem.node = node;
    graphicalTreeItem.treeItem = treeItem;
    graphicalTreeItem.isReachable = isReachable;
    return graphicalTreeItem;
  }

  public static GraphicalTreeItem empty() {
    return EMPTY;
  }

  private static final class EmptyGraphicalTreeItem extends GraphicalTreeItem {

    public EmptyGraphicalTreeItem() {}

    @Override
    public boolean isDisposed() {
      return true;
    }

    @Override
    public TreeItem getTreeItem() {
      return null;
    }
  }
}
