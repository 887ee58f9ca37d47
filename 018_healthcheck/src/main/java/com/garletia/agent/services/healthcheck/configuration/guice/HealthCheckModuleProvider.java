/*
 * Guice module that binds the HealthCheckService interface to AgentHealthCheckService through the
 * base provider's bindService helper, so injection of that interface resolves to this
 * implementation.
 */
package com.garletia.agent.services.healthcheck.configuration.guice;

import com.google.inject.Binder;
import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.services.HealthCheckService;
import com.garletia.agent.services.healthcheck.AgentHealthCheckService;

public class HealthCheckModuleProvider extends BaseModuleProvider {

  @Override
  protected void configureModule(Binder binder) {
    bindService(binder, HealthCheckService.class, AgentHealthCheckService.class);
  }
}
