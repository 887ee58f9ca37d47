/*
 * Announces a switch of a project's Mule runtime from one id to another, either before or after it
 * takes effect. The constructor is package-private, so outside code builds events through the two
 * factory methods, which fix the before flag. dispatch then uses that flag to pick the listener
 * callback.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class MuleRuntimeChangedEvent implements IEvent<IMuleRuntimeChangedListener> {

    private String fromId;
    private String toId;
    private boolean before;
    private IMuleProject muleProject;

    MuleRuntimeChangedEvent(String fromId, String toId, IMuleProject muleProject, boolean before) {
        this.fromId = fromId;
        this.toId = toId;
        this.muleProject = muleProject;
        this.before = before;
    }

    @Override
    public EventType<IMuleRuntimeChangedListener> getAssociatedType() {
        return CoreEventTypes.ON_MULE_RUNTIME_CHANGED;
    }

    @Override
    public void dispatch(IMuleRuntimeChangedListener handler) {
        if (before) {
            handler.beforeChanging(fromId, toId, muleProject);
        } else {
            handler.afterChanging(fromId, toId, muleProject);
        }
    }

    /**
     * For example, createBeforeRuntimeChangeEvent("a", "b", p) makes dispatch call
     * beforeChanging("a", "b", p) rather than afterChanging.
     */
    public static MuleRuntimeChangedEvent createBeforeRuntimeChangeEvent(String fromId, String toId, IMuleProject muleProject) {
        return new MuleRuntimeChangedEvent(fromId, toId, muleProject, true);
    }

    public static MuleRuntimeChangedEvent createAfterRuntimeChangeEvent(String fromId, String toId, IMuleProject muleProject) {
        return new MuleRuntimeChangedEvent(fromId, toId, muleProject, false);
    }

}
