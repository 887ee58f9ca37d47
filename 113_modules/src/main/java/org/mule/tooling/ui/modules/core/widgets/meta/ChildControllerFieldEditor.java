/*
 * A field editor that shows a single button for a nested child element. Pressing the button passes
 * the current definitions to the helper's handler, together with the enclosing property page. If
 * the handler returns a result, the definitions are replaced in place with the new list. The
 * enabled state is kept in a field as well as on the button, and the enclosing page is looked up
 * once and then cached.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractChildElementFieldEditor;

/**
 * <p>
 * Edit a nested element and persist the definition into the component
 * properties
 * </p>
 */
public class ChildControllerFieldEditor extends AbstractChildElementFieldEditor {

    public ChildControllerFieldEditor(AttributeContext context, AttributeHelper helper, Composite parent) {
        super(context, helper, parent);
    }

    /**
     * isEnabled reports this field rather than querying the widget.
     */
    boolean enabled = true;

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Requires the control to exist already; setEnabled must not be called before
        // createControl has run.
        this.control.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Filled on first lookup and reused afterwards, since the widget hierarchy above the control
     * does not change.
     */
    private AttributesPropertyPage parentPage;

    @Override
    public AttributesPropertyPage getParentPage() {
        if (parentPage != null)
            return parentPage;
        Composite parent = control.getParent();
        // Climbs the SWT parent chain until it reaches the enclosing attributes page.
        while (!(parent instanceof AttributesPropertyPage)) {
            parent = parent.getParent();
        }
        this.parentPage = (AttributesPropertyPage) parent;
        return parentPage;
    }

    @Override
    protected Control createControl(Composite parent) {
        Button button = new Button(parent, SWT.NONE);
        String caption = getHelper().getCaption();
        // Falls back to "..." when the helper provides no caption.
        button.setText(caption != null ? caption : "...");
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                onEdit(e);
            }
        });
        return button;
    }

    @Override
    protected void initUI(List<PropertyCollection> defs) {
        // nothing to do
    }

    protected void onEdit(SelectionEvent e) {
        // The helper must be a ChildControllerAttributeHelper, otherwise the cast throws a
        // ClassCastException.
        ChildControllerAttributeHelper cm = (ChildControllerAttributeHelper) getHelper();
        List<PropertyCollection> edit = cm.getHandler().edit(defs, null, getParentPage(), cm);
        // A null result from the handler leaves the current definitions untouched.
        if (edit != null) {
            // Clears the existing list and refills it, rather than swapping in a new one, so
            // anything holding the same list sees the edit.
            defs.clear();
            defs.addAll(edit);
        }
    }

    @Override
    public void accept(IFieldEditorVisitor visitor) {
        visitor.visit(this);
    }
}
