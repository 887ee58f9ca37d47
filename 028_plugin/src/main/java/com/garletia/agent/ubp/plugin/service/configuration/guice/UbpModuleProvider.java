/*
 * Guice configures this module by passing the binder to configureModule, which hands the
 * usage-metering container service class to the base provider's bindConcreteService helper.
 */
package com.garletia.agent.ubp.plugin.service.configuration.guice;

import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.ubp.plugin.service.UbpContainerService;
import com.google.inject.Binder;

/**
 * Binds the usage-metering container service into the agent.
 */
public class UbpModuleProvider extends BaseModuleProvider {

  @Override
  protected void configureModule(Binder binder) {
    bindConcreteService(binder, UbpContainerService.class);
  }
}
