package org.mule.tooling.ui.widgets.listener;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.widgets.Control;

/**
 * Register listeners as very low frequency. Every listener will be called after
 * this component is quietted for some time. See
 * {@link IdleEventListenerPoller}.
 * 
 * 
 */
public class IdleDocumentEventListener extends IdleEventListenerDispatcher<DocumentEvent> implements IDocumentListener {

    private IDocumentListener documentListener;

    public IdleDocumentEventListener(IDocumentListener documentListener, Control target) {
        // 1000 ms, the same value as DEFAULT_TIME_WAIT.
        this(1000, documentListener, target);
    }

    public IdleDocumentEventListener(long idleTime, IDocumentListener documentListener, Control target) {
        super(idleTime, target);
        this.documentListener = documentListener;
    }

    /**
     * Only completed changes are debounced, so the pre-change notice is ignored.
     */
    @Override
    public void documentAboutToBeChanged(DocumentEvent event) {

    }

    @Override
    public void documentChanged(DocumentEvent event) {
        onEvent(event);
    }

    @Override
    protected void callListener(DocumentEvent event) {
        // Runs on the UI thread with only the last event of a burst.
        this.documentListener.documentChanged(event);
    }

}
