/*
 * Exposes an SWT CTabItem through the IItem interface so code written against IItem can drive a
 * tab; each method passes straight through to the wrapped tab item, and the adaptor keeps no state
 * of its own.
 */
package org.mule.tooling.messageflow.dialog;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.ui.widgets.IItem;

public class TabItemItemAdaptor implements IItem {

    /**
     * The wrapped tab, set once at construction and never replaced.
     */
    private CTabItem tabItem;

    public TabItemItemAdaptor(CTabItem tabItem) {
        this.tabItem = tabItem;
    }

    @Override
    public Control getControl() {
        return tabItem.getControl();
    }

    @Override
    public String getText() {
        return tabItem.getText();
    }

    @Override
    public void dispose() {
        // Disposes the underlying tab, after which SWT rejects further calls made through this
        // adaptor.
        tabItem.dispose();

    }

    @Override
    public void setText(String text) {
        tabItem.setText(text);
    }

    @Override
    public void setControl(Control control) {
        tabItem.setControl(control);
    }

    public void setToolTipText(String toolTip) {
        tabItem.setToolTipText(toolTip);

    }

}
