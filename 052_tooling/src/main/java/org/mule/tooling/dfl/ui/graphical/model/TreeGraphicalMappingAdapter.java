/*
 * Wraps an IGraphicalMapping and resolves its source and target to items in the left and right
 * trees. The mapping accessors delegate to the wrapped mapping. getLeftItem and getRightItem look
 * up and cache a GraphicalTreeItem, and store GraphicalTreeItem.NULL after a failed lookup so it
 * is not retried. refresh resets both caches so the trees are searched again.
 */
package org.mule.tooling.dfl.ui.graphical.model;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.FilteredTree;
import org.mule.tooling.dfl.ui.graphical.model.containers.IMappingInfo;
import org.mule.tooling.dfl.ui.graphical.util.GraphicalToolHelper;
import org.mule.tooling.dfl.ui.graphical.util.GraphicalTreeItem;
import org.mule.tooling.dfl.ui.graphical.util.TreeViewerHelper;
import org.mule.tooling.dfl.ui.input.CustomResourceTreeViewer;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class TreeGraphicalMappingAdapter implements ITreeGraphicalMapping {

  private GraphicalTreeItem leftGraphicalTreeItem = GraphicalTreeItem.empty();
  private GraphicalTreeItem rightGraphicalTreeItem = GraphicalTreeItem.empty();
  private IGraphicalMapping adapted;
  private Tree leftTree;
  private Tree rightTree;
  private TreeViewer leftTreeViewer;
  private TreeViewer rightTreeViewer;
  private boolean outputIsXML;

  public TreeGraphicalMappingAdapter(FilteredTree leftFilteredTree, FilteredTree rightFilteredTree, IGraphicalMapping adapted) {
    this.adapted = adapted;
    this.leftTreeViewer = leftFilteredTree.getViewer();
    this.rightTreeViewer = rightFilteredTree.getViewer();
    this.leftTree = leftTreeViewer.getTree();
    this.rightTree = rightTreeViewer.getTree();
    // Whether the output is XML is decided once, from the first right-hand root item; an empty
    // tree counts as not XML, and later tree changes are not rechecked.
    this.outputIsXML =
        rightTree.getItems().length == 0 ? false : TreeViewerHelper.checkXMLType(rightTree.getItems()[0]);
  }

  @Override
  public IMappingInfo getSourceElement() {
    return adapted.getSourceElement();
  }

  @Override
  public void setSourceElement(IMappingInfo sourceElement) {
    adapted.setSourceElement(sourceElement);
  }

  @Override
  public IMappingInfo getTargetElement() {
    return adapted.getTargetElement();
  }

  @Override
  public void setTargetElement(IMappingInfo targetElement) {
    adapted.setTargetElement(targetElement);
  }

  @Override
  public int getZIndex() {
    return adapted.getZIndex();
  }

  @Override
  public void refresh() {
    // Resetting to empty instead of NULL lets the getters search again, since they skip the search
    // for NULL or for an item that is not disposed.
    leftGraphicalTreeItem = GraphicalTreeItem.empty();
    rightGraphicalTreeItem = GraphicalTreeItem.empty();
  }

  @Override
  public GraphicalTreeItem getLeftItem() {
    // A lookup runs only when the cached item is disposed and is not NULL. If the tree has no
    // items, the cache is left unchanged and a later call tries again.
    if (leftGraphicalTreeItem.isDisposed() && leftGraphicalTreeItem != GraphicalTreeItem.NULL) {
      TreeItem[] leftItems = leftTree.getItems();
      if (leftItems.length > 0) {
        IMappingInfo sourceElement = getSourceElement();
        boolean inputIsXml = GraphicalToolHelper.checkXMLType(sourceElement, leftItems);
        int initialSegment = 0;
        leftGraphicalTreeItem =
            GraphicalToolHelper.findGraphicalTreeItem(sourceElement, (CustomResourceTreeViewer) leftTreeViewer, leftItems,
                initialSegment);
        // For XML input, a found item is moved to its text node with findTextXmlNode. A lookup
        // that still yields a disposed item is replaced by NULL, which stops further lookups until
        // refresh.
        if (!leftGraphicalTreeItem.isDisposed() && inputIsXml) {
          leftGraphicalTreeItem.findTextXmlNode();
        } else {
          if (leftGraphicalTreeItem.isDisposed()) {
            leftGraphicalTreeItem = GraphicalTreeItem.NULL;
          }
        }
      }
    }
    return leftGraphicalTreeItem;
  }

  @Override
  public GraphicalTreeItem getRightItem() {
    if (rightGraphicalTreeItem.isDisposed() && rightGraphicalTreeItem != GraphicalTreeItem.NULL) {
      TreeItem[] rightItems = rightTree.getItems();
      if (rightItems.length > 0) {
        TreeItem rightPayloadItem = rightItems[0];
        IMappingInfo targetElement = getTargetElement();
        // A target with no reference maps to the root payload item itself, as does a payload with
        // no resolved child items. Only otherwise is the reference searched for among those child
        // items.
        if (!targetElement.getReference().isPresent()) {
          rightGraphicalTreeItem =
              GraphicalTreeItem.of(rightPayloadItem, (GraphicalTreeNode) rightPayloadItem.getData(), true);
        } else {
          TreeItem[] rightPayloadItems = TreeViewerHelper.resolvePayloadItems(rightPayloadItem);
          if (rightPayloadItems.length == 0) {
            rightGraphicalTreeItem =
                GraphicalTreeItem.of(rightPayloadItem, (GraphicalTreeNode) rightPayloadItem.getData(), true);
          } else {
            rightGraphicalTreeItem =
                GraphicalToolHelper.findGraphicalTreeItem(targetElement, (CustomResourceTreeViewer) rightTreeViewer,
                    rightPayloadItems);
            // Uses the same XML handling as the left side, but with the flag computed in the
            // constructor rather than a check against the element.
            if (!rightGraphicalTreeItem.isDisposed() && outputIsXML) {
              rightGraphicalTreeItem.findTextXmlNode();
            } else {
              if (rightGraphicalTreeItem.isDisposed()) {
                rightGraphicalTreeItem = GraphicalTreeItem.NULL;
              }
            }
          }
        }
      }
    }
    return rightGraphicalTreeItem;
  }
}
