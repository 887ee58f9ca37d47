/*
 * Repaints a fixed control through an IRedrawFunction on every expand or collapse. It implements
 * both the JFace viewer listener and the SWT tree listener, so one instance can be registered on a
 * TreeViewer or on a plain Tree. The overloads are told apart by event type, TreeExpansionEvent or
 * TreeEvent, and all four ignore the event.
 */
package org.mule.tooling.dfl.ui.graphical.listener;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.Control;

public class RedrawTreeViewerListener<T extends Control> implements ITreeViewerListener, TreeListener {

    private T control;
    private IRedrawFunction<? super T> redrawFunction;

    public RedrawTreeViewerListener(T control, IRedrawFunction<? super T> redrawFunction) {
        this.control = control;
        this.redrawFunction = redrawFunction;
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event) {
        redrawFunction.redraw(control);
    }

    @Override
    public void treeExpanded(TreeExpansionEvent event) {
        redrawFunction.redraw(control);
    }

    @Override
    public void treeCollapsed(TreeEvent e) {
        redrawFunction.redraw(control);
    }

    @Override
    public void treeExpanded(TreeEvent e) {
        redrawFunction.redraw(control);
    }

}
