/*
 * Event on the value-provider event type that reports the outcome of a value request for one
 * editor id. It dispatches onError with the stored notification when one is present, and onSuccess
 * otherwise.
 */
package org.mule.tooling.ui.modules.core.widgets.editors.options;

import java.util.Optional;

import org.mule.tooling.client.ToolingValueProviderErrorNotification;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public final class CompletionEvent implements IEvent<ValueProviderEventHandler> {

    private final String editorId;

    /**
     * Empty for the success constructor; Optional.of makes the error constructor throw
     * NullPointerException when given a null notification.
     */
    private final Optional<ToolingValueProviderErrorNotification> error;

    public CompletionEvent(String editorId) {
        this.editorId = editorId;
        this.error = Optional.empty();
    }

    public CompletionEvent(String editorId, ToolingValueProviderErrorNotification error) {
        this.editorId = editorId;
        this.error = Optional.of(error);
    }

    @Override
    public EventType<ValueProviderEventHandler> getAssociatedType() {
        return ValueProviderEventTypes.VALUE_PROVIDER_EVENT;
    }

    @Override
    public void dispatch(ValueProviderEventHandler handler) {
        if(error.isPresent()) {
            handler.onError(editorId, error.get());
        } else {
            handler.onSuccess(editorId);
        }
    }

}
