/*
 * Repaints a fixed control through an IRedrawFunction whenever the control it listens to is moved
 * or resized. The event itself is ignored, so the control being listened to and the one repainted
 * may differ.
 */
package org.mule.tooling.dfl.ui.graphical.listener;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.Control;

public class RedrawControlListener<T extends Control> implements ControlListener {

    private T control;
    /**
     * The type ? super T lets a function written for Control, such as GenericRedrawFunction, serve
     * a listener on any Control subtype.
     */
    private IRedrawFunction<? super T> redrawFunction;

    public RedrawControlListener(T control, IRedrawFunction<? super T> redrawFunction) {
        this.control = control;
        this.redrawFunction = redrawFunction;
    }

    @Override
    public void controlMoved(ControlEvent e) {
        redrawFunction.redraw(control);
    }

    @Override
    public void controlResized(ControlEvent e) {
        redrawFunction.redraw(control);
    }

}
