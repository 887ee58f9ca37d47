/*
 * Binds PropertiesService to MuleAgentPropertiesService through the base provider's bindService
 * helper, so injections of the interface receive the agent properties service.
 */
package com.garletia.agent.services.properties.configuration.guice;

import com.google.inject.Binder;
import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.services.PropertiesService;
import com.garletia.agent.services.properties.MuleAgentPropertiesService;

public class PropertiesModuleProvider extends BaseModuleProvider
{

    @Override
    protected void configureModule(final Binder binder)
    {
        bindService(binder, PropertiesService.class, MuleAgentPropertiesService.class);
    }
}
