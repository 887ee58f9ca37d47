/*
 * Builds a single-line masked text field with a "Show password" checkbox that switches between
 * masked and plain display, and revalidates the field on every edit. internalCreateControl puts
 * the text (two columns wide) and the checkbox (one column) into a three-column composite. The
 * text's modify listener calls validate, which runs the inherited checks and then validateParent.
 * hide and show work as a pair: hide saves copies of the grid data of the inherited controls and
 * shrinks each control to almost nothing, and show puts the saved copies back. getValue and
 * setValue read and write the text widget directly.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class PasswordFieldEditor extends LabelledFieldEditor implements IStealth
{

    /**
     * Wrapper composite that holds the text and the checkbox; it is returned as this editor's
     * control.
     */
    private Composite cParent;

    /**
     * Set by hide and cleared by show; isHidden reports it.
     */
    private boolean hidden = false;

    /**
     * Copies of each control's GridData taken by hide, indexed the same way as controls. It stays
     * null until hide first runs, and while it is null show restores nothing.
     */
    private Object[] layoutData = null;

    private Control[] controls = null;

    private Text text;
    private Button checkbox;

    public PasswordFieldEditor(AttributeContext context, AttributeHelper attributeHelper, Composite parent)
    {
        super(context, attributeHelper, parent);

    }

    protected boolean isMultiline() {
        return false;
    }

    @Override
    protected Control getInfoDecorationControl()
    {
        return getTextWidget();
    }

    @Override
    protected Control internalCreateControl(Composite parent)
    {
        cParent = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).applyTo(cParent);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(cParent);
        text = new Text(cParent, SWT.BORDER | SWT.SINGLE);
        // The '●' echo character masks each typed character. The checkbox listener swaps it with
        // '\0', which SWT treats as no echo character, so the text then shows as typed.
        text.setEchoChar('●');
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).span(2,1).applyTo(getTextWidget());
        checkbox = new Button(cParent, SWT.CHECK);
        checkbox.setText("Show password");
        ThemeUtils.setCssClass(checkbox, "CheckBoxButton");
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(false, false).applyTo(checkbox);
        checkbox.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // A selected checkbox shows the password in plain text; a cleared checkbox
                // restores the mask.
                if(checkbox.getSelection())
                {
                    text.setEchoChar('\0');
                }
                else
                {
                    text.setEchoChar('●');
                }
            }
        });
        text.addModifyListener(new ModifyListener()
        {

            @Override
            public void modifyText(ModifyEvent e)
            {
                // Validation runs on each change, so an error appears while the user is still
                // typing.
                validate();
            }
        });
        return cParent;
    }
    
    @Override
    public void validate()
    {
        super.validate();
        // The parent is validated after this field, so it sees this field's updated state.
        validateParent();
    }

    @Override
    protected void switchToExpression()
    {

    }

    protected String getDefaultEvaluator()
    {
        return null;
    }

    @Override
    protected void switchFromExpression()
    {

    }

    public String getValue()
    {
        return text.getText();
    }

    public void setValue(String value)
    {
        text.setText(value);
    }

    @Override
    public void hide()
    {
        initControls();
        // The saved array is sized to match controls, so show can restore each slot by the same
        // index.
        layoutData = new Object[controls.length];
        for (int i = 0; i < controls.length; i++)
        {
            if (controls[i] != null && controls[i].getLayoutData() != null)
            {
                // The cast requires GridData layout data. A copy is kept because the control's own
                // layout data object is replaced on the next line.
                GridData gridData = (GridData) controls[i].getLayoutData();
                layoutData[i] = GridDataFactory.copyData(gridData);
                // A 1x1 size hint with no grab collapses the control in the grid without disposing
                // it, so show can bring it back.
                controls[i].setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).hint(1, 1).grab(false, false).create());
            }
        }
        hidden = true;
    }

    @Override
    public void show()
    {
        initControls();
        if (layoutData != null)
        {
            for (int i = controls.length - 1; i >= 0; i--)
            {
                if (controls[i] != null)
                {
                    // A fresh copy is applied, so the saved entry stays untouched if the same data
                    // must be restored again.
                    controls[i].setLayoutData(GridDataFactory.copyData((GridData) layoutData[i]));
                }
            }
        }
        hidden = false;
    }

    private void initControls()
    {
        // The array is rebuilt on each hide and show, so it holds the inherited fields' current
        // values. Any field that is still null becomes a null entry, and both loops skip null
        // entries.
        controls = new Control[] { label, internalControl, control, browse, createdLabel };
    }

    @Override
    public boolean isHidden()
    {
        return this.hidden;
    }

    @Override
    protected boolean shouldReportErrorMessage() {
        return true;
    }

    protected Text getTextWidget() {
        return text;
    }

    public void addTraverseListener(TraverseListener traverseListener) {
        getTextWidget().addTraverseListener(traverseListener);
    }

    public void setFocus() {
        getTextWidget().setFocus();
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        getTextWidget().setEnabled(isEnabled);
        // Display.getCurrent() is non-null only on the UI thread, so this method must run there.
        // The background is white when the field is enabled and the standard widget background
        // when it is disabled.
        getTextWidget().setBackground(isEnabled ? Display.getCurrent().getSystemColor(SWT.COLOR_WHITE) : Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    }
    
    @Override
    public void accept(IFieldEditorVisitor visitor)
    {
        visitor.visit(this);
    }

}
