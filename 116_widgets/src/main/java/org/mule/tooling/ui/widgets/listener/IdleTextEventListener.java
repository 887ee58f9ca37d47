/*
 * Wraps an ITextListener so text changes go through the inherited idle dispatcher with its default
 * wait. textChanged hands each event to onEvent, and callListener is the hook that forwards an
 * event to the wrapped listener.
 */
package org.mule.tooling.ui.widgets.listener;

import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.swt.widgets.Control;

/**
 * Converts textListener so textChanged() is called when user stops writing.
 * 
 */
public class IdleTextEventListener extends IdleEventListenerDispatcher<TextEvent> implements ITextListener {

    private ITextListener dispatch;

    public IdleTextEventListener(ITextListener dispatch, Control target) {
        super(DEFAULT_TIME_WAIT, target);
        this.dispatch = dispatch;
    }

    @Override
    public void textChanged(TextEvent event) {
        onEvent(event);
    }

    @Override
    protected void callListener(TextEvent event) {
        this.dispatch.textChanged(event);
    }

}
