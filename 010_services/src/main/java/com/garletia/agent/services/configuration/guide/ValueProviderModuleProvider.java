/*
 * Supplies the Guice bindings for the agent's value provider service, mapping the
 * AgentValueProviderService interface to MuleAgentValueProviderService through the helper
 * inherited from the base module provider.
 */
package com.garletia.agent.services.configuration.guide;

import com.google.inject.Binder;
import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.services.AgentValueProviderService;
import com.garletia.agent.services.value.MuleAgentValueProviderService;

public class ValueProviderModuleProvider extends BaseModuleProvider {

  @Override
  protected void configureModule(Binder binder) {
    bindService(binder, AgentValueProviderService.class, MuleAgentValueProviderService.class);
  }

}
