/*
 * Guice module provider that binds the ApplicationValidatorService interface to
 * AgentApplicationValidatorService through the base class's bindService, so injection points
 * asking for the interface receive that service.
 */
package com.garletia.agent.services.artifactvalidator.configuration.guice;

import com.google.inject.Binder;
import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.services.ApplicationValidatorService;
import com.garletia.agent.services.artifactvalidator.AgentApplicationValidatorService;

public class ArtifactValidatorModuleProvider extends BaseModuleProvider {

  @Override
  protected void configureModule(Binder binder) {
    bindService(binder, ApplicationValidatorService.class, AgentApplicationValidatorService.class);
  }

}
