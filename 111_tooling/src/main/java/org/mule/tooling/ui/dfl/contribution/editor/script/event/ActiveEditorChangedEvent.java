/*
 * Wraps one transformation target in an event that, on dispatch, hands it to an
 * IActiveEditorChanged handler's onCurrentEditorChanged and reports ON_ACTIVE_EDITOR_CHANGED as
 * its type.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class ActiveEditorChangedEvent implements IEvent<IActiveEditorChanged> {

    private ITransformationTarget target;

    public ActiveEditorChangedEvent(ITransformationTarget target) {
        this.target = target;
    }

    public EventType<IActiveEditorChanged> getAssociatedType() {
        return MessageTransformerEventTypes.ON_ACTIVE_EDITOR_CHANGED;
    }

    @Override
    public void dispatch(IActiveEditorChanged handler) {
        // The stored target is passed on unchanged and unchecked, so a handler receives null if
        // the event was built with null.
        handler.onCurrentEditorChanged(target);
    }
}
