/*
 * Repaints a fixed control through an IRedrawFunction on each selection event, both ordinary and
 * default selection. The event itself is ignored, so any selectable widget can drive the repaint
 * of any control.
 */
package org.mule.tooling.dfl.ui.graphical.listener;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;

public class ScrollBarSelectionListener<T extends Control> implements SelectionListener {

    private T control;
    private IRedrawFunction<? super T> redrawFunction;

    public ScrollBarSelectionListener(T control, IRedrawFunction<? super T> redrawFunction) {
        this.control = control;
        this.redrawFunction = redrawFunction;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        redrawFunction.redraw(control);
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        redrawFunction.redraw(control);
    }

}
