/*
 * Guice module provider whose one binding maps RuntimeConfigurationService to
 * MuleRuntimeConfigurationService through the base provider's bindService helper, so injection
 * points asking for the interface receive the runtime configuration service.
 */
package com.garletia.agent.services.runtime.configuration.guice;

import com.google.inject.Binder;
import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.services.RuntimeConfigurationService;
import com.garletia.agent.services.runtime.configuration.MuleRuntimeConfigurationService;

public class ConfigurationModuleProvider extends BaseModuleProvider {

  @Override
  protected void configureModule(Binder binder) {
    bindService(binder, RuntimeConfigurationService.class, MuleRuntimeConfigurationService.class);
  }
}
