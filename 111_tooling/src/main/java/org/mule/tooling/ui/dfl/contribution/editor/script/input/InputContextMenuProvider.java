/*
 * Builds right-click menus for the input tree and for mapping links. Each provideContextMenuFor
 * call installs a MenuManager whose listener rebuilds the entries every time the menu opens.
 * Top-level inputs and children of the vars node get metadata and sample-data actions, the vars
 * node gets a new-variable action, and other fields list the mappings that lead out of them. The
 * handler from setTwoWayHandler, the mappings from updateMappings and the isGoToAction flag are
 * read when the menu opens, so they must be set before that.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;
import org.mule.tooling.dfl.ui.graphical.model.ITreeGraphicalMapping;
import org.mule.tooling.dfl.ui.graphical.util.TreeViewerHelper;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.TwoWayHandler;
import org.mule.tooling.ui.dfl.contribution.editor.script.EditorContext;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.IMappingModel;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class InputContextMenuProvider {

  private final EditorContext context;
  private final InputViewer inputViewer;
  private final IMappingModel messageTransformer;
  /**
   * Chooses go-to-mapping entries over select-mapping entries for field menus; the selection-based
   * listener clears it after each menu.
   */
  private boolean isGoToAction;
  /**
   * Handed to each action as the action is created, so it must be set through setTwoWayHandler
   * before a menu opens.
   */
  private TwoWayHandler twoWayHandler;

  public InputContextMenuProvider(EditorContext context, InputViewer inputViewer, IMappingModel transformerModel) {
    this.context = context;
    this.inputViewer = inputViewer;
    this.messageTransformer = transformerModel;
  }

  /**
   * Never null, because updateMappings swaps null for an empty list, so mappingsFrom can iterate
   * without checks.
   */
  private Iterable<ITreeGraphicalMapping> mappings = Collections.emptyList();

  public boolean isGoToAction() {
    return isGoToAction;
  }

  public void setGoToAction(boolean isGoToAction) {
    this.isGoToAction = isGoToAction;
  }

  public EditorContext getContext() {
    return context;
  }

  public IMappingModel getMessageTransformer() {
    return messageTransformer;
  }

  public void provideContextMenuFor(Control control, ISelectionProvider selectionProvider) {
    provideContextMenuFor(control, createMenuListener(selectionProvider));
  }

  public void provideContextMenuForLink(Control control, ISelectionProvider selectionProvider, TreeItem item,
      GraphicalTreeNode<?> node) {
    provideContextMenuFor(control, new LinkContextMenuListener(selectionProvider, item, node));
  }

  private void provideContextMenuFor(Control control, IMenuListener menuListener) {
    MenuManager menuManager = new MenuManager();
    menuManager.addMenuListener(menuListener);
    // Empties the menu before each showing, so entries built for an earlier selection do not pile
    // up.
    menuManager.setRemoveAllWhenShown(true);
    control.setMenu(menuManager.createContextMenu(control));
  }

  public void provideContextMenuFor(Viewer viewer) {
    provideContextMenuFor(viewer.getControl(), viewer);
  }

  public IMenuListener createMenuListener(ISelectionProvider selectionProvider) {
    return new InputContextMenuListener(selectionProvider);
  }

  public void updateMappings(Iterable<ITreeGraphicalMapping> mappings) {
    if (mappings == null) {
      this.mappings = Collections.emptyList();
    } else {
      this.mappings = mappings;
    }
  }

  protected IAction createSetMetaDataActionFor(GraphicalTreeNode<?> treeNode) {
    return new SetMetadataAction(this.twoWayHandler, context.getInputMetadataProvider(), treeNode);
  }

  protected IAction createClearMetaDataActionFor(GraphicalTreeNode<?> treeNode) {
    return new ClearMetadataAction(this.twoWayHandler, context.getInputMetadataProvider(), treeNode, this.messageTransformer);
  }

  protected IAction createNewVariableActionFor(GraphicalTreeNode<?> treeNode) {
    return new NewVariableAction(treeNode, context, twoWayHandler);
  }

  protected IAction createSpecifySampleDataActionFor(GraphicalTreeNode<?> treeNode) {
    return new SpecifySampleDataAction(treeNode, context.getInputMetadataProvider(), inputViewer);
  }

  protected IAction createSelectMappingAction(String text, ITreeGraphicalMapping mapping) {
    return new SelectMappingAction(text, mapping, this.twoWayHandler);
  }

  protected IAction createGoToMappingAction(String text, ITreeGraphicalMapping mapping) {
    return new GoToMappingAction(text, mapping, this.twoWayHandler);
  }

  /**
   * Keeps mappings whose left tree item holds exactly this node object, and at most one per right
   * tree item. For example, mappings A to X, A to X and A to Y give two entries: A to X and A to
   * Y.
   */
  protected Collection<ITreeGraphicalMapping> mappingsFrom(GraphicalTreeNode<?> treeNode) {
    List<ITreeGraphicalMapping> result = new ArrayList<>();
    Set<TreeItem> outputs = new HashSet<>();

    for (ITreeGraphicalMapping mapping : mappings) {
      TreeItem leftTreeItem = mapping.getLeftItem().getTreeItem();

      if (leftTreeItem != null && leftTreeItem.getData() == treeNode) {
        if (!outputs.contains(mapping.getRightItem().getTreeItem())) {
          result.add(mapping);
          TreeItem rightTreeItem = mapping.getRightItem().getTreeItem();
          outputs.add(rightTreeItem);
        }
      }
    }
    return result;
  }

  private class InputContextMenuListener implements IMenuListener {

    private final ISelectionProvider selectionProvider;

    public InputContextMenuListener(ISelectionProvider selectionProvider) {
      this.selectionProvider = selectionProvider;
    }

    /**
     * With no selected node the menu stays empty. The go-to flag is reset whether or not entries
     * were added, so one go-to request affects only the next menu.
     */
    @Override
    public void menuAboutToShow(IMenuManager manager) {

      Optional<GraphicalTreeNode<?>> maybeNode = getSelectedNode();
      if (maybeNode.isPresent()) {
        fillMenu(manager, maybeNode.get());
      }
      // resets the go to action
      isGoToAction = false;
    }

    /**
     * Picks one of three menus by node kind; the vars node never reaches the first branch because
     * modelIsMetadataRoot excludes it.
     */
    protected void fillMenu(IMenuManager manager, GraphicalTreeNode<?> node) {
      if (modelIsMetadataRoot(node)) {
        fillInputVariableMenu(manager, node);
      } else if (modelIsMetadataVariables(node)) {
        fillVariablesMenu(manager, node);
      } else {
        fillFieldMenu(manager, node);
      }
    }

    private Optional<GraphicalTreeNode<?>> getSelectedNode() {
      return TreeViewerHelper.getSelectedNode(selectionProvider);
    }

    /**
     * True for a node other than vars that is either top-level or a direct child of vars. The vars
     * node itself and deeper fields are excluded.
     */
    private boolean modelIsMetadataRoot(GraphicalTreeNode<?> node) {
      return !isVariablesNode(node) && ((node.getParent() == null) || isVariablesNode(node.getParent()));
    }

    private boolean isVariablesNode(GraphicalTreeNode<?> node) {
      return "vars".equals(node.getId());
    }

    private boolean modelIsMetadataVariables(GraphicalTreeNode<?> node) {
      return isVariablesNode(node);
    }

    private void fillFieldMenu(IMenuManager manager, GraphicalTreeNode<?> treeNode) {
      Collection<ITreeGraphicalMapping> mappingsFromSelection = mappingsFrom(treeNode);
      // A field with fewer than two distinct mapping targets gets no entries at all.
      if (mappingsFromSelection.size() < 2) {
        return;
      }

      // Each entry's label is the formatted output path, and the mapping it maps to becomes the
      // action's target.
      for (Map.Entry<String, ITreeGraphicalMapping> entry : MappingsPathFormatter.formatOutputPaths(mappingsFromSelection)
          .entrySet()) {

        if (isGoToAction) {
          manager.add(createGoToMappingAction(entry.getKey(), entry.getValue()));
        } else {
          manager.add(createSelectMappingAction(entry.getKey(), entry.getValue()));
        }
      }
    }

    protected void fillInputVariableMenu(IMenuManager manager, GraphicalTreeNode<?> treeNode) {
      manager.add(createSetMetaDataActionFor(treeNode));
      manager.add(createClearMetaDataActionFor(treeNode));
      manager.add(createSpecifySampleDataActionFor(treeNode));
    }

    private void fillVariablesMenu(IMenuManager manager, GraphicalTreeNode<?> treeNode) {
      manager.add(createNewVariableActionFor(treeNode));
    }

  }

  /**
   * Menu for a link. It always fills the menu for the node given at construction, not the current
   * selection, and it does not reset isGoToAction.
   */
  private class LinkContextMenuListener extends InputContextMenuListener {

    private TreeItem item;

    private GraphicalTreeNode<?> node;

    public LinkContextMenuListener(ISelectionProvider selectionProvider, TreeItem item, GraphicalTreeNode<?> node) {
      super(selectionProvider);

      this.item = item;
      this.node = node;
    }

    @Override
    public void menuAboutToShow(IMenuManager manager) {

      fillMenu(manager, node);
    }

    /**
     * Builds the sample-data action directly instead of through createSpecifySampleDataActionFor,
     * so overriding that factory does not change link menus.
     */
    @Override
    protected void fillInputVariableMenu(IMenuManager manager, GraphicalTreeNode<?> treeNode) {
      manager.add(createSetMetaDataActionFor(treeNode));
      manager.add(createClearMetaDataActionFor(treeNode));
      manager.add(new SpecifySampleDataAction(treeNode, context.getInputMetadataProvider(), inputViewer));
    }

  }

  public void setTwoWayHandler(TwoWayHandler twoWayHandler) {
    this.twoWayHandler = twoWayHandler;
  }

}
