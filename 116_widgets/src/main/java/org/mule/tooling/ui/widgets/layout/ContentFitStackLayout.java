package org.mule.tooling.ui.widgets.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A stack layout sized to the control on top, not to the largest of the stack, so that switching
 * to a smaller control shrinks the composite. With no control on top it sizes as a plain stack.
 */
public class ContentFitStackLayout extends StackLayout {

  @Override
  protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
    Control top = topControl;
    if (top == null || top.isDisposed()) {
      return super.computeSize(composite, wHint, hHint, flushCache);
    }
    Point size = top.computeSize(wHint, hHint, flushCache);
    size.x += 2 * marginWidth;
    size.y += 2 * marginHeight;
    if (wHint != SWT.DEFAULT) {
      size.x = wHint;
    }
    if (hHint != SWT.DEFAULT) {
      size.y = hHint;
    }
    return size;
  }
}
