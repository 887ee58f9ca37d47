/*
 * Contract for an item that pairs a text label and tooltip with an SWT control, and can dispose
 * it.
 */
package org.mule.tooling.ui.widgets;

import org.eclipse.swt.widgets.Control;

public interface IItem {

    public Control getControl();

    public String getText();

    public void dispose();

    public void setText(String text);

    public void setControl(Control control);

    public void setToolTipText(String toolTipText);

}
