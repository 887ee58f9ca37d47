/*
 * Event that carries one redeployed project to IHotDeployEventHandler instances. getAssociatedType
 * links it to ON_MULE_PROJECT_REDEPLOYED. dispatch forwards the stored project to the handler it
 * is given.
 */
package org.mule.tooling.runtime.events;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class MuleAppRedeployedEvent implements IEvent<IHotDeployEventHandler> {

    private IMuleProject muleProject;

    public MuleAppRedeployedEvent(IMuleProject muleProject) {
        this.muleProject = muleProject;
    }

    @Override
    public EventType<IHotDeployEventHandler> getAssociatedType() {
        // This constant's generic parameter matches this class's handler type, so the event and
        // its type key agree.
        return MuleRuntimeEventTypes.ON_MULE_PROJECT_REDEPLOYED;
    }

    @Override
    public void dispatch(IHotDeployEventHandler handler) {
        handler.onRedeployedMuleApp(muleProject);
    }
}
