package org.mule.tooling.ui.widgets.listener;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Control;

/**
 * Register listeners as very low frequency. Every listener will be called after
 * this component is quietted for some time. See
 * {@link IdleEventListenerPoller}.
 * 
 * 
 */
public class IdleModifyEventListener extends IdleEventListenerDispatcher<ModifyEvent> implements ModifyListener {

    /**
     * Receives only the last ModifyEvent of each burst, on the UI thread, after the target has
     * been quiet for idleTime milliseconds.
     */
    private ModifyListener dispatch;

    public IdleModifyEventListener(ModifyListener dispatch, Control target) {
        this(IdleEventListenerDispatcher.DEFAULT_TIME_WAIT, dispatch, target);
    }

    public IdleModifyEventListener(long idleTime, ModifyListener dispatch, Control target) {
        // Registers with the poller at once. The registration is removed when the target is
        // disposed.
        super(idleTime, target);
        this.dispatch = dispatch;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        onEvent(e);
    }

    @Override
    protected void callListener(ModifyEvent event) {
        this.dispatch.modifyText(event);
    }

}
