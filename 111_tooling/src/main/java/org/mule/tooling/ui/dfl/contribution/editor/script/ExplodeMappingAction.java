/*
 * Defines a JFace action named "Explode mapping". It is enabled only when one tree item is
 * selected, that item is the right end of exactly one complete mapping, and both ends of that
 * mapping are object nodes that StructureManager.compareObjects accepts. When isEnabled runs the
 * structure check, it stores the source and target MappingNode in fields. run reads those fields,
 * so it depends on isEnabled having been evaluated for the current selection.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import java.util.List;
import java.util.Optional;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;
import org.mule.tooling.dfl.ui.graphical.events.AutoMappingClickEvent;
import org.mule.tooling.dfl.ui.graphical.model.ITreeGraphicalMapping;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.util.StructureManager;
import org.mule.tooling.dfl.ui.graphical.util.TreeViewerHelper;
import org.mule.tooling.dfl.ui.utils.GraphicalTreeNodeUtils;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.TwoWayHandler;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class ExplodeMappingAction extends Action {

  private TreeViewer viewer;
  private TwoWayHandler twoWayHandler;
  /**
   * Set by validateStructure each time both items are present. run reads it.
   */
  private MappingNode sourceMappingNode;
  private MappingNode targetMappingNode;

  public ExplodeMappingAction(TwoWayHandler twoWayHandler, TreeViewer viewer) {
    super("Explode mapping");
    this.viewer = viewer;
    this.twoWayHandler = twoWayHandler;
  }

  public boolean isEnabled() {
    // After the scan, these hold the two ends of the last mapping whose right end is the selected
    // item.
    TreeItem leftItem = null, rightItem = null;
    TreeItem[] selection = viewer.getTree().getSelection();
    boolean isSingleMapping = false;
    boolean isSingleSelection = selection.length == 1;
    if (isSingleSelection) {
      TreeItem item = selection[0];
      List<ITreeGraphicalMapping> mappings = this.twoWayHandler.getMappings();
      int countOfMappings = 0;
      // Counts only the matches that have both ends. For example, two mappings into the same
      // target give a count of 2, which disables the action.
      for (ITreeGraphicalMapping mapping : mappings) {
        if (item == mapping.getRightItem().getTreeItem()) {
          leftItem = mapping.getLeftItem().getTreeItem();
          rightItem = mapping.getRightItem().getTreeItem();
          if (leftItem != null && rightItem != null) {
            countOfMappings++;
          }
        }
      }
      isSingleMapping = (countOfMappings == 1);
    }
    Optional<GraphicalTreeNode<?>> nodeOpt = TreeViewerHelper.getSelectedNode(this.viewer);
    // An empty Optional maps to false. The action stays disabled when no node is selected or the
    // node is an unresolved-metadata node.
    if (isSingleSelection && nodeOpt.map(node -> !GraphicalTreeNodeUtils.isUnresolvedMetadataNodeId(node)).orElse(false)) {
      if (isSingleMapping && validateStructure(leftItem, rightItem)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true only when both items exist, both wrap object nodes and compareObjects accepts the
   * pair. If both items are non-null, the cached nodes are overwritten even when the check then
   * fails.
   */
  private boolean validateStructure(TreeItem leftItem, TreeItem rightItem) {
    if (leftItem != null && rightItem != null) {
      // Each item's data must be a GraphicalTreeNode, or the cast throws ClassCastException.
      GraphicalTreeNode<?> sourceNode = (GraphicalTreeNode<?>) leftItem.getData();
      GraphicalTreeNode<?> targetNode = (GraphicalTreeNode<?>) rightItem.getData();
      sourceMappingNode = new MappingNode((GraphicalTreeNode) sourceNode);
      targetMappingNode = new MappingNode((GraphicalTreeNode) targetNode);
      boolean isObjects = sourceMappingNode.isObject() && targetMappingNode.isObject();
      if (isObjects && StructureManager.compareObjects(sourceNode, targetNode)) {
        return true;
      }
    } else {
      return false;
    }
    return false;
  }


  @Override
  public void run() { // Fire a custom event
    // Publishes the cached source and target nodes on the painter's event bus, then hides the
    // painter's button.
    this.twoWayHandler.getMappingPainter().getEventBus().fireEvent(new AutoMappingClickEvent(this.sourceMappingNode,
        this.targetMappingNode));
    this.twoWayHandler.getMappingPainter().hideButton();
  }


}
