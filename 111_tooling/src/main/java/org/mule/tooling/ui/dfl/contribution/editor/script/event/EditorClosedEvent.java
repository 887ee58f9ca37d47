/*
 * Wraps one transformation target in an event that, on dispatch, hands it to an IEditorClosed
 * handler's onEditorClosed, keyed by ON_EDITOR_CLOSED.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class EditorClosedEvent implements IEvent<IEditorClosed> {

    private ITransformationTarget target;

    public EditorClosedEvent(ITransformationTarget target) {
        this.target = target;
    }

    public EventType<IEditorClosed> getAssociatedType() {
        return MessageTransformerEventTypes.ON_EDITOR_CLOSED;
    }

    @Override
    public void dispatch(IEditorClosed handler) {
        // The target goes through as stored with no null check, so a null given to the constructor
        // reaches the handler.
        handler.onEditorClosed(target);
    }
}
