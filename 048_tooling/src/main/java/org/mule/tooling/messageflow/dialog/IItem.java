/*
 * Item abstraction with a label, a tooltip and an SWT control, which can be disposed.
 */
package org.mule.tooling.messageflow.dialog;

import org.eclipse.swt.widgets.Control;

public interface IItem {
  public Control getControl();

  public String getText();

  public void dispose();

  public void setText(String label);

  public void setControl(Control control);

  public void setToolTipText(String toolTipText);
}
