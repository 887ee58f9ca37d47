/*
 * Registers MuleAgentExtensionService as the ExtensionService implementation through the base
 * provider's bindService helper, so the injector supplies it wherever ExtensionService is
 * requested.
 */
package com.garletia.agent.services.extension.configuration.guice;

import com.google.inject.Binder;
import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.services.ExtensionService;
import com.garletia.agent.services.extension.MuleAgentExtensionService;

public class ExtensionServiceModuleProvider extends BaseModuleProvider
{

    @Override
    protected void configureModule(Binder binder)
    {
        bindService(binder, ExtensionService.class, MuleAgentExtensionService.class);
    }
}
