/*
 * Wraps a transformation target and, on dispatch, hands it to an ITransformationTargetModified
 * handler, keyed by ON_TRANSFORMATION_MODIFIED.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class TransformationTargetModifiedEvent implements IEvent<ITransformationTargetModified> {


    private ITransformationTarget target;

    public TransformationTargetModifiedEvent(ITransformationTarget target) {
        this.target = target;
    }

    public EventType<ITransformationTargetModified> getAssociatedType() {
        return MessageTransformerEventTypes.ON_TRANSFORMATION_MODIFIED;
    }

    @Override
    public void dispatch(ITransformationTargetModified handler) {
        // The same target object is passed on, so the handler sees its state as it is at dispatch
        // time.
        handler.onTransformationTargetModified(target);
    }
}
