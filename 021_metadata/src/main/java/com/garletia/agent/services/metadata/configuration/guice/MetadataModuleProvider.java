package com.garletia.agent.services.metadata.configuration.guice;

import com.google.inject.Binder;
import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.rest.handlers.ToolingHandler;
import com.garletia.agent.services.AgentMetadataService;
import com.garletia.agent.services.metadata.MuleAgentMetadataService;

/**
 * Contributes the metadata service implementation, and the handler of the tooling client's requests, to guice
 * bindings.
 */
public class MetadataModuleProvider extends BaseModuleProvider {

  protected void configureModule(Binder binder) {
    // Injection requests for AgentMetadataService receive MuleAgentMetadataService, whose
    // @Singleton annotation keeps one instance.
    bindService(binder, AgentMetadataService.class, MuleAgentMetadataService.class);
    bindExternalHandler(binder, ToolingHandler.class);
  }
}
