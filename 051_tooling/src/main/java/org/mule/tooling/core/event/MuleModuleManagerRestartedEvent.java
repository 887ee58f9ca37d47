/*
 * Tells listeners that the module manager was restarted, carrying the manager instance given at
 * construction. dispatch passes it to onMuleModuleManagerRestarted, and the event is typed
 * ON_MULE_MODULE_MANAGER_RESTARTED.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class MuleModuleManagerRestartedEvent implements IEvent<IMuleModuleManagerRestartedListener> {

    private IMuleModuleManager muleModuleManager;


    public MuleModuleManagerRestartedEvent(IMuleModuleManager muleModuleManager) {
        this.muleModuleManager = muleModuleManager;
    }

    @Override
    public EventType<IMuleModuleManagerRestartedListener> getAssociatedType() {
        return CoreEventTypes.ON_MULE_MODULE_MANAGER_RESTARTED;
    }

    @Override
    public void dispatch(IMuleModuleManagerRestartedListener handler) {
        handler.onMuleModuleManagerRestarted(muleModuleManager);
    }

}
