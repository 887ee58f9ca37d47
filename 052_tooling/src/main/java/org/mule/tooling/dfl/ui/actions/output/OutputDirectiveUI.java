/*
 * Builds a form holding one labelled, read-only combo wrapped in a JFace ComboViewer. Through the
 * viewer, the controller sets the content provider, the label provider, the input and the
 * selection.
 */
package org.mule.tooling.dfl.ui.actions.output;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class OutputDirectiveUI extends Composite {
    public static final String TYPE_LABEL = "Type";
    private ComboViewer type;

    public OutputDirectiveUI(Composite parent, int style) {
        super(parent, style);
        this.setLayout(new GridLayout(2, false));
        createControl(this);
    }

    protected void createControl(Composite parent) {
        final WidgetUtils widgetUtils = new WidgetUtils();
        // READ_ONLY stops the user from typing a value that is not among the combo's items.
        final Combo outputTypeCombo = (Combo) widgetUtils.createComponentWithLabel(Combo.class, parent, TYPE_LABEL, SWT.READ_ONLY);
        this.type = new ComboViewer(outputTypeCombo);
    }

    public ComboViewer getType() {
        return type;
    }
}
