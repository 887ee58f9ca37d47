/*
 * Sets up the Guice bindings for actions: ActionService is bound as a named singleton to
 * MuleAgentActionService, and StudioService and StudioHandler are registered through the base
 * provider's binding helpers.
 */
package com.garletia.agent.services.configuration.guice;

import com.google.inject.Binder;
import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.rest.handlers.StudioHandler;
import com.garletia.agent.services.ActionService;
import com.garletia.agent.services.action.MuleAgentActionService;
import com.garletia.agent.services.studio.StudioService;

public class ActionServiceModuleProvider extends BaseModuleProvider {

    @Override
    protected void configureModule(Binder binder) {
        bindNamedSingleton(binder, ActionService.class, MuleAgentActionService.class);
        bindConcreteService(binder, StudioService.class);
        bindExternalHandler(binder, StudioHandler.class);
    }
}
