/*
 * Registers the gateway HTTP metric service with Guice through the base provider's
 * concrete-service binding.
 */
package com.garletia.agent.service.gw.configuration.guice;

import com.google.inject.Binder;
import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.service.gw.AgentGwHttpMetricService;

public class GwHttpMetricsModuleProvider extends BaseModuleProvider {

    @Override
    protected void configureModule(Binder binder) {
        bindConcreteService(binder, AgentGwHttpMetricService.class);
    }
}
