// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): com.garletia.mule.datamapper.ui.utils.WidgetUtils, with the members its callers use.
package com.garletia.mule.datamapper.ui.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/** Builds the rows of the DataMapper's forms. */
public class WidgetUtils {

  /** A label, then the control of the given class (built from its parent and style), filling the row; the tooltip may be null. */
  public <T extends Control> T createComponentWithLabel(Class<T> type, Composite parent, String label, String tooltip, int style) {
    new Label(parent, SWT.NONE).setText(label);
    try {
      T control = type.getConstructor(Composite.class, int.class).newInstance(parent, style);
      control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      control.setToolTipText(tooltip);
      return control;
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("Cannot build a " + type.getName(), e);
    }
  }
}
