/*
 * Receives the outcome of evaluating one expression and writes it into that expression's tree
 * node. Success and failure take the same steps: class name, value and inner elements are copied
 * from the result definition, or from the exception's definition. Stale child nodes are dropped
 * and the node is refreshed. Both paths run later on the SWT UI thread through asyncExec.
 */
package org.mule.tooling.ui.contribution.debugger.controller;

import com.garletia.mule.debugger.dto.ObjectFieldDefinition;
import com.garletia.mule.debugger.dto.ScriptResultInfo;
import com.garletia.mule.debugger.exception.RemoteDebugException;
import com.garletia.mule.debugger.response.callback.DefaultDebuggerResponseCallback;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.widgets.Display;

public class ScriptEvaluationDebuggerCallback extends DefaultDebuggerResponseCallback {

    /**
     * The node's value must be an ExpressionFieldDefinition, since both callbacks cast it.
     */
    private TreeNode treeNode;
    private ColumnViewer viewer;

    public ScriptEvaluationDebuggerCallback(TreeNode treeNode, ColumnViewer viewer) {
        this.treeNode = treeNode;
        this.viewer = viewer;
    }

    @Override
    public void onScriptEvaluation(ScriptResultInfo info) {
        Display.getDefault().asyncExec(() -> {
            ExpressionFieldDefinition expressionFieldDef = (ExpressionFieldDefinition) treeNode.getValue();
            ObjectFieldDefinition excResultDef = info.getResult();
            expressionFieldDef.setClassName(excResultDef.getClassName());
            expressionFieldDef.setValue(excResultDef.getValue());

            expressionFieldDef.setInnerElements(excResultDef.getInnerElements());
            // The old child TreeNodes wrap the previous result's inner elements, so they are
            // discarded before the refresh.
            treeNode.setChildren(null);
            viewer.refresh(treeNode);
        });
    }

    @Override
    public void onScriptEvaluationException(RemoteDebugException exception) {
        Display.getDefault().asyncExec(() -> {
            ExpressionFieldDefinition expressionFieldDef = (ExpressionFieldDefinition) treeNode.getValue();
            // On failure, the exception's own definition fills the node, so the error's class and
            // value appear where a result would.
            ObjectFieldDefinition excResultDef = exception.getException();
            expressionFieldDef.setClassName(excResultDef.getClassName());
            expressionFieldDef.setValue(excResultDef.getValue());

            expressionFieldDef.setInnerElements(excResultDef.getInnerElements());
            treeNode.setChildren(null);
            viewer.refresh(treeNode);
        });
    }

}
