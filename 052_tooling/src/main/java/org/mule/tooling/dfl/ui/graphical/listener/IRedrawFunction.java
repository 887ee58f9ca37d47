/*
 * Strategy for repainting a control. It is bounded to SWT Control subtypes so that the listeners
 * can share one implementation.
 */
package org.mule.tooling.dfl.ui.graphical.listener;

import org.eclipse.swt.widgets.Control;

public interface IRedrawFunction<T extends Control> {

    void redraw(T control);

}
