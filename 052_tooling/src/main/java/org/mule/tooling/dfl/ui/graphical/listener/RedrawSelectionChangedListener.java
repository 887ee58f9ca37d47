/*
 * Repaints a fixed control through an IRedrawFunction on every viewer selection change. The
 * event's contents are ignored, so any selection provider can drive the repaint of any control.
 */
package org.mule.tooling.dfl.ui.graphical.listener;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Control;

public class RedrawSelectionChangedListener<T extends Control> implements ISelectionChangedListener {

    private T control;
    private IRedrawFunction<? super T> redrawFunction;

    public RedrawSelectionChangedListener(T control, IRedrawFunction<? super T> redrawFunction) {
        this.control = control;
        this.redrawFunction = redrawFunction;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        redrawFunction.redraw(control);
    }

}
