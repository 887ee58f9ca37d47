/*
 * Shows the attribute helper's caption as a wrapping label inside a margin-free, one-column
 * composite. It holds no value: getValue returns an empty string and setValue ignores its input.
 * Only setLabelText changes the text after creation, and it needs createControl to have run first
 * because the label field is set there.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.LabelHelper;

/**
 * Label editor
 */
public class LabelEditor extends AbstractFieldEditor {

    private Label label;

    public LabelEditor(AttributeContext description, AttributeHelper attributeHelper2, Composite parent) {
        super(description, attributeHelper2, parent);
    }

    @Override
    protected Control createControl(Composite parent) {

        // Zero margins keep the label flush with the edges of the grid cell it fills.
        final GridLayout layout = new GridLayout(1, false);

        layout.marginWidth = 0;
        layout.marginHeight = 0;

        Composite owner = new Composite(parent, SWT.NONE);

        owner.setLayout(layout);

        // The composite spans three columns of the parent's grid and does not grab extra space.
        GridData layoutData = GridDataFactory.fillDefaults().grab(false, false).span(3, 1).create();

        // The cast assumes the helper passed in is a LabelHelper; any other helper type throws
        // ClassCastException here.
        if (((LabelHelper) attributeHelper).isAlignCenter()) {
            layoutData.verticalAlignment = SWT.CENTER;
        }

        owner.setLayoutData(layoutData);

        label = new Label(owner, SWT.WRAP);
        label.setText(attributeHelper.getCaption());
        label.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).span(1, 1).create());

        return owner;
    }

    @Override
    public String getValue() {
        return "";
    }

    @Override
    public void setValue(String value) {
        // NOP
    }

    public void setLabelText(String newLabelText) {
        // Throws NullPointerException if called before createControl has created the label.
        label.setText(newLabelText);
    }

    @Override
    public void accept(IFieldEditorVisitor visitor) {
        visitor.visit(this);
        
    }

}
