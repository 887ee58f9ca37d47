/*
 * Composite for the breakpoints view. It holds a checkbox table that takes the spare height, a
 * Condition checkbox, and a holder row where a condition script editor is built and torn down on
 * demand. The editor exists only between createConditionalScript and removeConditionalScript, and
 * getConditionalScript returns null otherwise.
 */
package org.mule.tooling.ui.contribution.debugger.view.impl;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.ui.contribution.debugger.view.IMuleBreakpointEditor;

/**
 * The breakpoints table, with the condition checkbox and, for a conditional breakpoint, its script editor below.
 */
public class MuleBreakpointEditorImpl extends Composite implements IMuleBreakpointEditor {

    /**
     * Handed to each condition script editor as it is built.
     */
    private static final int CONDITION_LINES = 4;

    private final CheckboxTableViewer breakpointTable;
    private final Button conditional;
    private final Composite conditionParent;
    private ScriptEditorComposite conditionalScript;

    public MuleBreakpointEditorImpl(Composite parent, int style) {
        super(parent, style);
        setLayout(new GridLayout(1, false));
        breakpointTable = CheckboxTableViewer.newCheckList(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
        breakpointTable.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
        conditional = new Button(this, SWT.CHECK);
        conditional.setText("Condition:");
        // The holder stays in the layout even when empty, so the script editor always appears
        // below the checkbox.
        conditionParent = new Composite(this, SWT.NONE);
        conditionParent.setLayout(new GridLayout(1, false));
        conditionParent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    @Override
    public CheckboxTableViewer getBreakpointTable() {
        return breakpointTable;
    }

    @Override
    public Button getConditional() {
        return conditional;
    }

    @Override
    public ScriptEditorComposite getConditionalScript() {
        return conditionalScript;
    }

    @Override
    public ScriptEditorComposite createConditionalScript() {
        conditionalScript = new ScriptEditorComposite(conditionParent, SWT.NONE, CONDITION_LINES);
        // layout(true, true) recomputes sizes down the whole tree, so the table shrinks to make
        // room for the editor.
        layout(true, true);
        return conditionalScript;
    }

    @Override
    public void removeConditionalScript() {
        // Does nothing when no editor exists; clearing the field keeps getConditionalScript from
        // returning a disposed widget.
        if (conditionalScript != null) {
            conditionalScript.dispose();
            conditionalScript = null;
            layout(true, true);
        }
    }
}
