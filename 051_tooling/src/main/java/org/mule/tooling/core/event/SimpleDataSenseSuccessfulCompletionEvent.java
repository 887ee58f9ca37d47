/*
 * Reports that a DataSense job finished successfully for one message flow node of a project. It is
 * routed under the general DataSense job event type, and dispatch calls the listener's success
 * callback with both values.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class SimpleDataSenseSuccessfulCompletionEvent implements IEvent<IDataSenseJobListener>{

    /**
     * Both fields are final, so an event's contents cannot change after it is built.
     */
    private final IMuleProject muleProject;
    private final MessageFlowNode node;

    public SimpleDataSenseSuccessfulCompletionEvent(IMuleProject muleProject, MessageFlowNode node) {
        this.muleProject = muleProject;
        this.node = node;
    }

    @Override
    public EventType<IDataSenseJobListener> getAssociatedType() {
        return CoreEventTypes.ON_DATASENSE_JOB_EVENT;
    }

    @Override
    public void dispatch(IDataSenseJobListener handler) {
        handler.onDataSenseJobSuccessfulCompletion(muleProject,node);
    }

}
