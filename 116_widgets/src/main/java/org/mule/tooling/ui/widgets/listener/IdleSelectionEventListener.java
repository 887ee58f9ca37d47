/*
 * Wraps a JFace selection listener so that bursts of selection changes collapse into one call.
 * Each change only records the event, and once no newer selection arrives within the idle time
 * (default 1000 ms), the latest event is passed to the wrapped listener through the display.
 */
package org.mule.tooling.ui.widgets.listener;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Control;

public class IdleSelectionEventListener extends IdleEventListenerDispatcher<SelectionChangedEvent> implements ISelectionChangedListener {

	private ISelectionChangedListener dispatch;

	public IdleSelectionEventListener(long idleTime, ISelectionChangedListener dispatch, Control listenerTarget) {
		super(idleTime, listenerTarget);
		this.dispatch = dispatch;
	}

	public IdleSelectionEventListener(ISelectionChangedListener dispatch, Control target) {
		this(DEFAULT_TIME_WAIT, dispatch, target);
	}

	@Override
	protected void callListener(SelectionChangedEvent event) {
		dispatch.selectionChanged(event);
	}
	
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// Records the event only; a later selection replaces it before dispatch.
		onEvent(event);				
	}
	
}
