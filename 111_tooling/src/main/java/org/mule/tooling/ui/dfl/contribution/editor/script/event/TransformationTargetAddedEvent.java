/*
 * Wraps a transformation target and, on dispatch, hands it to an ITransformationTargetAdded
 * handler's onTransformationTargetAdded, keyed by ON_TRANSFORMATION_ADDED.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class TransformationTargetAddedEvent implements IEvent<ITransformationTargetAdded> {

    private ITransformationTarget transformation;

    public TransformationTargetAddedEvent(ITransformationTarget transformation) {
        this.transformation = transformation;
    }

    public EventType<ITransformationTargetAdded> getAssociatedType() {
        return MessageTransformerEventTypes.ON_TRANSFORMATION_ADDED;
    }

    @Override
    public void dispatch(ITransformationTargetAdded handler) {
        // The key this event reports was built from the string ON_TRANSFORMATION_CREATED, though
        // the handler method speaks of added.
        handler.onTransformationTargetAdded(transformation);
    }
}
