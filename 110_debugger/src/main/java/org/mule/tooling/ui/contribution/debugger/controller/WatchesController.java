/*
 * Keeps expression watches as root nodes of the editor's payload tree, next to root nodes that are
 * not watches. Adding or removing a watch rebuilds the viewer's TreeNode array and creates or
 * deletes a marker through the watches service. When message data is populated, each watch is
 * re-evaluated through the debugger client, and a callback receives the node and viewer. A single
 * inner handler, registered in bind and unregistered in dispose, clears watch results on resume or
 * disconnect.
 */
package org.mule.tooling.ui.contribution.debugger.controller;

import com.garletia.mule.debugger.dto.MuleMessageInfo;
import com.garletia.mule.debugger.dto.ObjectFieldDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerDisconnectedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerResumedHandler;
import org.mule.tooling.ui.contribution.debugger.service.ExpressionWatchesService;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.contribution.debugger.view.IObjectFieldDefinitionEditor;
import org.mule.tooling.utils.eventbus.EventBus;

public class WatchesController extends AbstractObjectFieldDefinitionController {

  /**
   * One instance serves both resumed and disconnected events; dispose unregisters this same
   * object, so it must not be replaced between bind and dispose.
   */
  private ClearWatchesResultsHandler listener;

  public WatchesController(IObjectFieldDefinitionEditor definitionComposite, EventBus eventBus) {
    super(definitionComposite, eventBus);
  }

  /**
   * {@inheritDoc}
   * 
   */
  @Override
  protected void bind() {
    super.bind();
    TreeViewer payloadTreeViewer = getPayloadTreeViewer();
    // Runs after the superclass binding, so watch nodes render through WatchesLabelProvider.
    payloadTreeViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new WatchesLabelProvider()));
    listener = new ClearWatchesResultsHandler();
    getEventBus().registerListener(DebuggerEventTypes.RESUMED, listener);
    getEventBus().registerListener(DebuggerEventTypes.DISCONNECTED, listener);
  }

  /**
   * {@inheritDoc}
   * 
   */
  @Override
  protected void populateData(MuleMessageInfo muleMessageInfo, ObjectFieldDefinition exceptionThrown) {

    TreeViewer treeViewer = getPayloadTreeViewer();
    // Input is null until a watch is added, and then nothing is evaluated. Both arguments go
    // unused: each watch runs against the debugger service's current message id.
    TreeNode[] rootNodes = (TreeNode[]) treeViewer.getInput();
    if (rootNodes != null) {
      for (TreeNode node : rootNodes) {
        ObjectFieldDefinition def = (ObjectFieldDefinition) node.getValue();
        if (isExpressionFieldDefinition(def)) {
          // The watch's name holds its expression, which is wrapped in #[ ] before it is sent; the
          // result arrives later through the callback.
          String script = def.getName();
          MuleDebuggerService service = MuleDebuggerService.getDefault();
          service.getDebuggerClient().executeScript("#[" + script + "]", service.getCurrentMuleMessageInfoId(),
                                                    new ScriptEvaluationDebuggerCallback(node, treeViewer));
        }
      }
    }
  }

  private class ClearWatchesResultsHandler implements IDebuggerResumedHandler, IDebuggerDisconnectedHandler {

    private void clearWatchesResults() {
      // asyncExec queues the reset on the SWT UI thread, where the tree nodes and viewer are
      // touched; refresh runs only when there is input.
      Display.getDefault().asyncExec(() -> {
        TreeNode[] rootNodes = (TreeNode[]) getEditor().getPayloadTreeViewer().getInput();
        if (rootNodes != null) {
          for (TreeNode node : rootNodes) {
            clearWatchNode(node);
          }
          getEditor().getPayloadTreeViewer().refresh();
        }
      });
    }

    /**
     * Roots that are not watches are left alone; a watch loses its class name, value, inner
     * elements and children, so it shows no stale result until it is evaluated again.
     */
    private void clearWatchNode(TreeNode node) {
      ObjectFieldDefinition def = (ObjectFieldDefinition) node.getValue();
      if (isExpressionFieldDefinition(def)) {
        ExpressionFieldDefinition fieldDefinition = (ExpressionFieldDefinition) node.getValue();
        fieldDefinition.setClassName(null);
        fieldDefinition.setValue(null);
        fieldDefinition.setInnerElements(Collections.emptyList());
        node.setChildren(null);
      }
    }

    @Override
    public void onDisconnected() {
      clearWatchesResults();
    }

    @Override
    public void onDebuggerResume() {
      clearWatchesResults();
    }
  }

  @Override
  public void dispose() {
    super.dispose();
    // Unregisters, for both event types, the instance registered in bind.
    getEventBus().unRegisterListener(DebuggerEventTypes.RESUMED, listener);
    getEventBus().unRegisterListener(DebuggerEventTypes.DISCONNECTED, listener);
  }

  /**
   * Add a new expression field definition to the watches view
   * 
   * @param expression the expression to watch
   */
  public void addExpressionWatch(String expression) {

    ExpressionFieldDefinition definition = new ExpressionFieldDefinition(expression);
    // The marker is created before the node is added; addExpressionWatchFromMarker skips this
    // step.
    getWatchesService().createMarker(definition);
    doAddExpressionWatch(definition);
  }

  public void addExpressionWatchFromMarker(ExpressionFieldDefinition expressionFieldDefinition) {
    doAddExpressionWatch(expressionFieldDefinition);
  }

  /**
   * Appends the watch as the last root and evaluates it at once only during a debug session;
   * otherwise its value stays empty until populateData runs.
   */
  private void doAddExpressionWatch(ExpressionFieldDefinition expressionFieldDefinition) {
    TreeViewer payloadTreeViewer = getPayloadTreeViewer();
    TreeNode[] treeNodes = (TreeNode[]) payloadTreeViewer.getInput();
    TreeNode node = new TreeNode(expressionFieldDefinition);
    TreeNode[] newTreeNodes = createNewTreeNodes(treeNodes, node);
    payloadTreeViewer.setInput(newTreeNodes);

    MuleDebuggerService debuggerService = MuleDebuggerService.getDefault();
    if (debuggerService.isDebugging()) {
      ObjectFieldDefinition definition = expressionFieldDefinition;
      debuggerService.getDebuggerClient().executeScript(definition.getName(), debuggerService.getCurrentMuleMessageInfoId(),
                                                        new ScriptEvaluationDebuggerCallback(node, payloadTreeViewer));
    }
  }

  /**
   * Returns an array one longer with the node last: two roots give length three with the node at
   * index 2, and null input gives a one-element array.
   */
  private TreeNode[] createNewTreeNodes(TreeNode[] treeNodes, TreeNode node) {
    if (treeNodes != null) {
      TreeNode[] newTreeNodes = Arrays.copyOf(treeNodes, treeNodes.length + 1);
      newTreeNodes[newTreeNodes.length - 1] = node;
      return newTreeNodes;
    } else {
      return new TreeNode[] {node};
    }
  }

  public void removeExpressionWatch(TreeNode node) {
    getWatchesService().deleteMarker((ExpressionFieldDefinition) node.getValue());
    doRemoveExpressionWatch(node);
  }

  /**
   * Builds an array one shorter holding every root except the given node, matched by identity, in
   * the same order; the node is expected to be a root exactly once.
   */
  private void doRemoveExpressionWatch(TreeNode node) {
    TreeNode[] treeNodes = (TreeNode[]) getPayloadTreeViewer().getInput();
    TreeNode[] newTreeNodes = new TreeNode[treeNodes.length - 1];

    int j = 0;
    for (int i = 0; i < treeNodes.length; i++) {
      if (treeNodes[i] != node) {
        newTreeNodes[j] = treeNodes[i];
        j++;
      }
    }
    getPayloadTreeViewer().setInput(newTreeNodes);
  }

  /**
   * Deletes the marker of each watch and keeps only the other roots, in order; null input leaves
   * the viewer with an empty array.
   */
  public void removeAllExpressionWatches() {

    List<TreeNode> definitionsToKeep = new ArrayList<>();
    TreeNode[] rootNodes = (TreeNode[]) getPayloadTreeViewer().getInput();
    if (rootNodes != null) {
      for (TreeNode node : rootNodes) {
        ObjectFieldDefinition def = (ObjectFieldDefinition) node.getValue();
        if (isExpressionFieldDefinition(def)) {
          getWatchesService().deleteMarker((ExpressionFieldDefinition) def);
        } else {
          definitionsToKeep.add(node);
        }
      }
    }
    getPayloadTreeViewer().setInput(definitionsToKeep.toArray(new TreeNode[0]));
  }

  private TreeViewer getPayloadTreeViewer() {
    return getEditor().getPayloadTreeViewer();
  }

  private ExpressionWatchesService getWatchesService() {
    return MuleDebuggerService.getDefault().getExpressionWacthesService();
  }

  private boolean isExpressionFieldDefinition(ObjectFieldDefinition definition) {
    // instanceof is false for null, so a node with no value is not treated as a watch.
    return definition instanceof ExpressionFieldDefinition;
  }

}
