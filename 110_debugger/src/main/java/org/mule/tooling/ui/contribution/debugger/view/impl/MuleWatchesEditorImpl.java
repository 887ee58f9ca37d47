/*
 * Wraps one ObjectFieldDefinitionComposite in a grid-laid composite, stretched to fill it, and
 * exposes it through a getter.
 */
package org.mule.tooling.ui.contribution.debugger.view.impl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class MuleWatchesEditorImpl extends Composite
{

    private ObjectFieldDefinitionComposite result;

    public MuleWatchesEditorImpl(Composite parent, int style)
    {
        super(parent, style);
        this.setLayout(new GridLayout());
        // The GridLayout is set first so the child's FILL_BOTH layout data applies.
        this.createControl(this);
    }

    protected void createControl(Composite parent)
    {
        result = new ObjectFieldDefinitionComposite(parent, SWT.NONE);
        result.setLayoutData(new GridData(GridData.FILL_BOTH));
    }

    public ObjectFieldDefinitionComposite getResult()
    {
        return result;
    }

    /**
     * Swaps only the reference; the widget built in createControl stays in place.
     */
    public void setResult(ObjectFieldDefinitionComposite result)
    {
        this.result = result;
    }

}
