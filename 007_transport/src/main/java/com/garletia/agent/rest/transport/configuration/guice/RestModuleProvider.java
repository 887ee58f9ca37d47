/*
 * Registers RestAgentTransport as an agent transport through the bindTransport helper of the base
 * module provider.
 */
package com.garletia.agent.rest.transport.configuration.guice;

import com.google.inject.Binder;
import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.rest.transport.RestAgentTransport;

public class RestModuleProvider extends BaseModuleProvider {

  protected void configureModule(Binder binder) {
    bindTransport(binder, RestAgentTransport.class);
  }
}
