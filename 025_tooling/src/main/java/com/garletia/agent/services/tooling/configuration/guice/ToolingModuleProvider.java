/*
 * Adds the tooling services to the agent's Guice setup: configureModule binds the
 * connectivity-testing and tooling service interfaces each to a Mule agent implementation.
 */
package com.garletia.agent.services.tooling.configuration.guice;

import com.google.inject.Binder;
import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.services.ConnectivityTestingService;
import com.garletia.agent.services.ToolingService;
import com.garletia.agent.services.tooling.MuleAgentConnectivityTestingService;
import com.garletia.agent.services.tooling.MuleAgentToolingService;

public class ToolingModuleProvider extends BaseModuleProvider {

  @Override
  protected void configureModule(Binder binder) {
    // Both bindings go through the base provider's bindService helper rather than calling the
    // Guice binder directly.
    bindService(binder, ConnectivityTestingService.class, MuleAgentConnectivityTestingService.class);
    bindService(binder, ToolingService.class, MuleAgentToolingService.class);
  }

}
