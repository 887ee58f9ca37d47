/*
 * Wires the tooling plug-in into the agent's Guice injector. Each service interface is bound to
 * its default class through the base provider's bindService, and each REST handler is bound once
 * as a singleton and also added to the set of external message handlers that the agent collects.
 */
package org.mule.tooling.internal.configuration.guice;

import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.handlers.ExternalMessageHandler;
import com.google.inject.Binder;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import org.mule.tooling.api.service.Configuration;
import org.mule.tooling.api.service.artifact.DeployableArtifactAgentService;
import org.mule.tooling.api.service.expression.RuntimeAgentService;
import org.mule.tooling.api.service.session.DeclarationSessionAgentService;
import org.mule.tooling.internal.handler.sampledata.SampleDataServiceAgentHandler;
import org.mule.tooling.internal.handler.session.DeclarationSessionsAgentHandler;
import org.mule.tooling.internal.service.DefaultConfiguration;
import org.mule.tooling.internal.service.artifact.DefaultDeployableArtifactAgentService;
import org.mule.tooling.internal.service.expression.DefaultRuntimeAgentService;
import org.mule.tooling.internal.service.session.DefaultDeclarationSessionAgentService;

/**
 * Binds the tooling agent plug-in into the agent: its four services and its two REST handlers.
 */
public class ToolingAgentPluginModuleProvider extends BaseModuleProvider {

  @Override
  protected void configureModule(Binder binder) {
    bindService(binder, DeclarationSessionAgentService.class, DefaultDeclarationSessionAgentService.class);
    bindService(binder, DeployableArtifactAgentService.class, DefaultDeployableArtifactAgentService.class);
    bindService(binder, Configuration.class, DefaultConfiguration.class);
    bindService(binder, RuntimeAgentService.class, DefaultRuntimeAgentService.class);
    // The handlers inject services bound above, such as the sample data handler's artifact,
    // runtime and configuration services; Guice resolves bindings when the injector is built, so
    // the order of these calls does not matter.
    bindExternalHandler(binder, DeclarationSessionsAgentHandler.class);
    bindExternalHandler(binder, SampleDataServiceAgentHandler.class);
  }

  protected void bindExternalHandler(Binder binder, Class<? extends ExternalMessageHandler> handlerClass) {
    // Binding the class itself as a singleton makes the set entry below and any direct injection
    // of the handler share one instance, and with it the handler's enabled flag.
    binder.bind(handlerClass).in(Singleton.class);
    // Each call adds one entry to the same multibound set; Guice merges set binders of one element
    // type across calls and modules.
    Multibinder.newSetBinder(binder, ExternalMessageHandler.class).addBinding().to(handlerClass);
  }
}
