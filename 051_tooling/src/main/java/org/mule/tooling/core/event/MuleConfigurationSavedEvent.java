/*
 * Announces that a Mule configuration in a project was saved. Both objects are fixed at
 * construction. dispatch passes them to muleConfigurationSaved, and the getters expose them to
 * code that holds the event itself. The event type is ON_CONFIG_SAVE.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class MuleConfigurationSavedEvent implements IEvent<IMuleConfigSaveListener> {
    private final IMuleProject muleProject;
    private final MuleConfiguration muleConfiguration;

    public MuleConfigurationSavedEvent(IMuleProject muleProject, MuleConfiguration muleConfiguration) {
        this.muleProject = muleProject;
        this.muleConfiguration = muleConfiguration;
    }


    @Override
    public String toString() {
        // Calls getName on both fields, so this throws NullPointerException if either was
        // constructed as null.
        return "MuleConfiguationSavedEvent [config=" + muleConfiguration.getName() + ", muleProject=" + muleProject.getName() + "]";
    }

    @Override
    public EventType<IMuleConfigSaveListener> getAssociatedType() {
        return CoreEventTypes.ON_CONFIG_SAVE;
    }


    @Override
    public void dispatch(IMuleConfigSaveListener handler) {
        handler.muleConfigurationSaved(muleProject, muleConfiguration);
    }

    public MuleConfiguration getMuleConfiguration() {
        return muleConfiguration;
    }

    public IMuleProject getMuleProject() {
        return muleProject;
    }


}
