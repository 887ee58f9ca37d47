/*
 * Wraps a transformation target and, on dispatch, hands it to an ITransformationTargetSelected
 * handler, keyed by ON_TRANSFORMATION_SELECTED.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class TransformationTargetSelectedEvent implements IEvent<ITransformationTargetSelected> {

    private ITransformationTarget target;

    public TransformationTargetSelectedEvent(ITransformationTarget target) {
        this.target = target;
    }

    public EventType<ITransformationTargetSelected> getAssociatedType() {
        return MessageTransformerEventTypes.ON_TRANSFORMATION_SELECTED;
    }

    @Override
    public void dispatch(ITransformationTargetSelected handler) {
        // The stored target is forwarded unchanged; a handler receives null if the event was built
        // with null.
        handler.onTransformationTargetSelected(target);
    }
}
