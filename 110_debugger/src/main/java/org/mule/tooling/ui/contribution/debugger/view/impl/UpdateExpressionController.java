/*
 * Presents the dialog used to edit the value of one field in the debugger's tree. handle fills the
 * editor with the field name and an initial value. onSave sends the typed expression to the
 * debugger client and blocks for up to ten seconds for the reply. On success it replaces the
 * edited node with one built from the returned definition and refreshes the viewer. The return
 * value of onSave tells the dialog whether it may close, and cancelling always closes it.
 */
package org.mule.tooling.ui.contribution.debugger.view.impl;

import com.garletia.mule.debugger.client.IDebuggerClient;
import com.garletia.mule.debugger.dto.ObjectFieldDefinition;
import com.garletia.mule.debugger.exception.RemoteDebugException;
import com.garletia.mule.debugger.response.callback.DefaultDebuggerResponseCallback;

import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.DebugEvents;
import org.mule.tooling.ui.contribution.debugger.controller.ObjectTreeNodeBuilder;
import org.mule.tooling.ui.contribution.debugger.controller.TreeNodeLabelProvider;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.widgets.dialog.ISimpleDialogEditorPresenter;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.tooling.utils.SilentRunner;

public class UpdateExpressionController implements ISimpleDialogEditorPresenter<UpdateExpressionEditor> {

  private final ObjectFieldDefinition definition;
  private final TreeNode treeNode;
  private final Viewer viewer;
  private UpdateExpressionEditor editor;

  /**
   * The viewer must hold a TreeNode[] input whenever the edited node has no parent, because
   * updateInput casts the input to that type.
   */
  public UpdateExpressionController(ObjectFieldDefinition definition, TreeNode treeNode, ColumnViewer viewer) {
    this.definition = definition;
    this.treeNode = treeNode;
    this.viewer = viewer;
  }

  @Override
  public void handle(UpdateExpressionEditor editor) {
    this.editor = editor;
    editor.getLabel().setText("Editing field '" + this.definition.getName() + "':");
    editor.getEditor().setTextDocument(getInitialValueForEditing());
  }

  private String getInitialValueForEditing() {
    // Only fields whose class name is in PRIMITIVE_JDK_CLASSES_TO_BE_SHOWN start with their
    // current value, as a quoted string. Every other field starts with an empty editor.
    return TreeNodeLabelProvider.PRIMITIVE_JDK_CLASSES_TO_BE_SHOWN.contains(definition.getClassName())
        ? DebuggerWidgetsBuilder.getQuotedString(definition, true) : "";
  }

  @Override
  public boolean onSave() {
    boolean canBeClosed = false;
    MuleDebuggerService debuggerService = MuleDebuggerService.getDefault();
    if (debuggerService.isDebugging()) {
      AnalyticsRecordsFactory.withCurrentMuleProject(DebugEvents.UPDATE_VALUE)
          .addMetadata("variableName", definition.getName())
          .track();

      IDebuggerClient debuggerClient = debuggerService.getDebuggerClient();

      String textDocument = editor.getEditor().getTextDocument();
      UpdateExpressionCallback updateExpressionCallback = new UpdateExpressionCallback();

      debuggerClient.updateField(definition.getPath(), textDocument, debuggerService.getCurrentMuleMessageInfoId(), updateExpressionCallback);


      // getUpdatedDefinition blocks the calling thread until the callback fires or ten seconds
      // pass.
      if (updateExpressionCallback.getUpdatedDefinition().isPresent()) {
        updateValue(treeNode, updateExpressionCallback.getUpdatedDefinition().get(), viewer);
        canBeClosed = true;
      }
    }
    return canBeClosed;

  }

  @Override
  public boolean onCancel() {
    return true;
  }

  /**
   * Writes the new node into the tree model straight away. The refresh is queued on the UI thread.
   */
  private void updateValue(TreeNode treeNode, ObjectFieldDefinition exceptionThrown, Viewer viewer) {
    updateInput(treeNode, exceptionThrown, viewer);

    Display.getDefault().asyncExec(new Runnable() {

      @Override
      public void run() {
        viewer.refresh();
      }
    });
  }

  /**
   * A child node is replaced inside its parent's children array, and a root node inside the
   * viewer's input array. Either array is modified in place.
   */
  private void updateInput(TreeNode treeNode, ObjectFieldDefinition def, Viewer viewer) {
    TreeNode parentTreeNode = treeNode.getParent();
    if (parentTreeNode != null) {
      TreeNode[] children = parentTreeNode.getChildren();
      replaceChild(children, treeNode, def);
    } else {
      TreeNode[] input = (TreeNode[]) viewer.getInput();
      replaceChild(input, treeNode, def);
    }
  }

  /**
   * Matches with equals and replaces only the first match. If no element matches, nothing changes.
   * The new node takes the old node's parent, so it keeps its place in the hierarchy.
   */
  private void replaceChild(TreeNode[] children, TreeNode treeNodeToReplace, ObjectFieldDefinition def) {
    for (int i = 0; i < children.length; i++) {
      if (children[i].equals(treeNodeToReplace)) {
        ObjectFieldDefinition newDef = createDefinitionWithOldName(treeNodeToReplace, def);
        children[i] = ObjectTreeNodeBuilder.createTreeNode(newDef);
        children[i].setParent(treeNodeToReplace.getParent());
        break;
      }
    }
  }

  /**
   * Keeps the name the tree already showed for the node. Class name, value, inner elements,
   * modifiers, path and accessor all come from the debugger's reply.
   */
  private ObjectFieldDefinition createDefinitionWithOldName(TreeNode treeNodeToReplace, ObjectFieldDefinition def) {
    ObjectFieldDefinition defToReplace = (ObjectFieldDefinition) treeNodeToReplace.getValue();
    return new ObjectFieldDefinition(defToReplace.getName(),
                                     def.getClassName(),
                                     def.getValue(),
                                     def.getInnerElements(),
                                     def.getModifiers(),
                                     def.getPath(),
                                     def.getDwAccessor());
  }

  private static class UpdateExpressionCallback extends DefaultDebuggerResponseCallback {

    private Optional<ObjectFieldDefinition> updatedDefinition = Optional.empty();
    /**
     * Starts at one, so the first callback of either kind releases the waiting onSave.
     */
    private CountDownLatch latch = new CountDownLatch(1);


    @Override
    public void onScriptEvaluationException(final RemoteDebugException exception) {
      // The latch is released before the error is shown, so onSave stops waiting at once and
      // returns false. The message box is posted to the UI thread.
      latch.countDown();
      Display.getDefault().asyncExec(() -> WidgetUtils.showException("Error while evaulating", exception.getMessage()));
    }

    @Override
    public void onFieldUpdated(final ObjectFieldDefinition def) {
      // A null definition becomes an empty Optional, which onSave treats as a failed update.
      updatedDefinition = Optional.ofNullable(def);
      latch.countDown();
    }

    public Optional<ObjectFieldDefinition> getUpdatedDefinition() {
      // If ten seconds pass without a callback, whatever updatedDefinition holds at that point is
      // returned, which is empty unless a reply has arrived.
      SilentRunner.run(() -> latch.await(10, TimeUnit.SECONDS));
      return updatedDefinition;
    }

  }

}
