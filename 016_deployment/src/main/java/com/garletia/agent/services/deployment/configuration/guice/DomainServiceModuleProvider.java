/*
 * Configures a Guice binder for deployment, mapping the domain service to its agent implementation
 * and registering the applications and domains REST handlers as external handlers.
 */
package com.garletia.agent.services.deployment.configuration.guice;

import com.google.inject.Binder;
import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.rest.handlers.ApplicationsHandler;
import com.garletia.agent.rest.handlers.DomainsHandler;
import com.garletia.agent.services.DomainService;
import com.garletia.agent.services.deployment.AgentDomainService;

public class DomainServiceModuleProvider extends BaseModuleProvider
{
    @Override
    protected void configureModule(final Binder binder)
    {
        // Code asking for DomainService gets AgentDomainService through the base class's binding
        // helper.
        bindService(binder, DomainService.class, AgentDomainService.class);
        bindExternalHandler(binder, ApplicationsHandler.class);
        bindExternalHandler(binder, DomainsHandler.class);
    }
}
