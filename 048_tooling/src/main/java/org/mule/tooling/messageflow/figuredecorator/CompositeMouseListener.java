/*
 * Fans each draw2d mouse event out to a list of listeners, calling each one in list order for
 * presses, releases and double clicks. The list given to the constructor is kept as the field
 * rather than copied.
 */
package org.mule.tooling.messageflow.figuredecorator;

import java.util.ArrayList;

import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;

public final class CompositeMouseListener implements MouseListener {

	private final ArrayList<MouseListener> listeners;

	public CompositeMouseListener(ArrayList<MouseListener> listeners) {
		this.listeners = listeners;
	}

	@Override
	public void mousePressed(MouseEvent me) {
		for (MouseListener mouseListener : listeners) {
			mouseListener.mousePressed(me);
		}
	}

	@Override
	public void mouseReleased(MouseEvent me) {
		for (MouseListener mouseListener : listeners) {
			mouseListener.mouseReleased(me);
		}
	}

	@Override
	public void mouseDoubleClicked(MouseEvent me) {
		for (MouseListener mouseListener : listeners) {
			mouseListener.mouseDoubleClicked(me);
		}
	}

}
