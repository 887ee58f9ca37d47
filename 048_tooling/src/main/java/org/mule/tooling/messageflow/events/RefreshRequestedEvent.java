/*
 * Event that asks refresh listeners to act under the REFRESH_REQUESTED type. dispatch passes the
 * stored editor to onRefreshRequested.
 */
package org.mule.tooling.messageflow.events;

import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class RefreshRequestedEvent implements IEvent<IRefreshRequestedEventListener>{

    private MessageFlowEditor editor;
    
    /**
     * With this constructor the editor stays null, so listeners get null and must handle it.
     */
    public RefreshRequestedEvent() {
    }

    public RefreshRequestedEvent(MessageFlowEditor editor) {
        this.editor = editor;
    }
    
    @Override
    public EventType<IRefreshRequestedEventListener> getAssociatedType() {
        return EditPartEventTypes.REFRESH_REQUESTED;
    }

    @Override
    public void dispatch(IRefreshRequestedEventListener handler) {
        handler.onRefreshRequested(editor);
    }

}
