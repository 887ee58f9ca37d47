/*
 * Redraw strategy that calls redraw on any SWT control, so it fits the IRedrawFunction<? super T>
 * of every listener here.
 */
package org.mule.tooling.dfl.ui.graphical.listener;

import org.eclipse.swt.widgets.Control;

public class GenericRedrawFunction implements IRedrawFunction<Control> {

    @Override
    public void redraw(Control control) {
        control.redraw();
    }

}
