/*
 * Composite that shows a TreeViewer over a read-only, wrapped text in a vertical sash, with the
 * text holding the selected field's value. setSelectionTextValue and setSelectionTextErrorValue
 * switch the text's colour between normal and red.
 */
package org.mule.tooling.ui.contribution.debugger.view.impl;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.ui.contribution.debugger.view.IObjectFieldDefinitionEditor;

/**
 * The tree of a value's fields, with the text of the selected one below it.
 */
public class ObjectFieldDefinitionComposite extends Composite implements IObjectFieldDefinitionEditor {

    private final TreeViewer payloadTreeViewer;
    private final Text selectionText;

    public ObjectFieldDefinitionComposite(Composite parent, int style) {
        // The default text style adds both scroll bars.
        this(parent, style, SWT.V_SCROLL | SWT.H_SCROLL);
    }

    /**
     * @param textStyle the scroll bars of the selection's text
     */
    public ObjectFieldDefinitionComposite(Composite parent, int style, int textStyle) {
        super(parent, style);
        setLayout(new FillLayout());
        // GridData takes effect only when the parent lays out with GridLayout; other layouts
        // ignore it.
        setLayoutData(new GridData(GridData.FILL_BOTH));
        SashForm sash = new SashForm(this, SWT.VERTICAL);
        payloadTreeViewer = DebuggerWidgetsBuilder.createObjectDefinitionTreeTable(sash);
        selectionText = new Text(sash, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.BORDER | textStyle);
        // Weights of 3 to 1 give the tree three quarters of the height and the text one quarter.
        sash.setWeights(new int[] {3, 1});
    }

    @Override
    public void setSelectionTextValue(String text) {
        selectionText.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
        // A null value shows as the word null, while the error variant below shows nothing for
        // null.
        selectionText.setText(text == null ? "null" : text);
    }

    @Override
    public void setSelectionTextErrorValue(String text) {
        selectionText.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
        selectionText.setText(text == null ? "" : text);
    }

    public Text getValueText() {
        return selectionText;
    }

    @Override
    public TreeViewer getPayloadTreeViewer() {
        return payloadTreeViewer;
    }
}
