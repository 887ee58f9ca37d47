/*
 * A mode editor with no selector of its own: it shows an empty composite and keeps one node
 * definition, set through selectOperation, as both the current node and the only operation.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.ArrayList;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class ComponentHiddenModeFieldEditor extends ComponentModeFieldEditor {


    private NodeDefinition defaultNode;

    public ComponentHiddenModeFieldEditor(AttributeContext ctx, AttributeHelper atr, Composite parent) {
        super(ctx, atr, parent);
    }

    /**
     * The composite has a default grid layout but no child widgets.
     */
    protected Control createControl(final Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(composite);
        return composite;

    }

    public NodeDefinition getCurrentNode() {
        return defaultNode;
    }

    public void selectOperation(NodeDefinition element) {
        defaultNode = element;
        updateUI(element);
    }
    
    /**
     * Builds a new one-element list on each call; before selectOperation has run, that element is
     * null.
     */
    public ArrayList<NodeDefinition> getOperations() {
        ArrayList<NodeDefinition> list = new ArrayList<NodeDefinition>();
        list.add(defaultNode);
        return list;
    }

}
