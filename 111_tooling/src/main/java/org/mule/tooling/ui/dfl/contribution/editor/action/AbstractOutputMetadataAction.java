/*
 * Base for tree-viewer actions that set output metadata on a selected node of a graphical tree.
 * The action is enabled only when a node is selected and that node is not an unresolved-metadata
 * node. When both hold, subclasses decide through isEnabledFor, which also receives the raw tree
 * selection. Subclasses supply the message row type and may override the header-script refresh
 * hook, which does nothing here.
 */
package org.mule.tooling.ui.dfl.contribution.editor.action;

import java.util.Optional;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.dfl.ui.graphical.util.TreeViewerHelper;
import org.mule.tooling.dfl.ui.utils.GraphicalTreeNodeUtils;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.TwoWayHandler;
import org.mule.tooling.ui.modules.core.metadata.definition.MessageRowType;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public abstract class AbstractOutputMetadataAction extends Action {

  protected TreeViewer treeViewer;
  protected TwoWayHandler twoWayHandler;

  public AbstractOutputMetadataAction(String title, TwoWayHandler twoWayHandler, TreeViewer treeViewer) {
    super(title);
    this.twoWayHandler = twoWayHandler;
    this.treeViewer = treeViewer;
  }

  /**
   * Uses the default title "Set Metadata".
   */
  public AbstractOutputMetadataAction(TwoWayHandler twoWayHandler, TreeViewer treeViewer) {
    this("Set Metadata", twoWayHandler, treeViewer);
  }

  /**
   * No selected node maps to false through orElse, so subclasses never see an empty selection.
   */
  @Override
  public boolean isEnabled() {
    TreeItem[] selection = treeViewer.getTree().getSelection();
    Optional<GraphicalTreeNode<?>> nodeOpt = TreeViewerHelper.getSelectedNode(treeViewer);
    return nodeOpt.map(node -> {
      return !GraphicalTreeNodeUtils.isUnresolvedMetadataNodeId(node) && isEnabledFor(selection, nodeOpt.get());
    }).orElse(false);
  }

  protected abstract boolean isEnabledFor(TreeItem[] selection, GraphicalTreeNode<?> node);

  /**
   * Empty hook that subclasses override to react to newly set metadata.
   */
  protected void refreshHeaderScript(MetadataType metadata) {}

  protected abstract MessageRowType getMessageRowType();
}
