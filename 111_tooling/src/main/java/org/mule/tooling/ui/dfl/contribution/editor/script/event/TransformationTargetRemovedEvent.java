/*
 * Wraps a transformation target and, on dispatch, hands it to an ITransformationTargetRemoved
 * handler's onTransformationTargetRemoved, keyed by ON_TRANSFORMATION_REMOVED.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class TransformationTargetRemovedEvent implements IEvent<ITransformationTargetRemoved> {

    private ITransformationTarget transformation;

    public TransformationTargetRemovedEvent(ITransformationTarget transformation) {
        this.transformation = transformation;
    }

    public EventType<ITransformationTargetRemoved> getAssociatedType() {
        return MessageTransformerEventTypes.ON_TRANSFORMATION_REMOVED;
    }

    @Override
    public void dispatch(ITransformationTargetRemoved handler) {
        // The target is passed as stored with no null check, so a null given to the constructor
        // reaches the handler.
        handler.onTransformationTargetRemoved(transformation);
    }
}
