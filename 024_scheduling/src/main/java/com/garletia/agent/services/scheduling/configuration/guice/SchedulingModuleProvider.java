/*
 * Configures a Guice module for the agent by binding the SchedulingService interface to the
 * AgentSchedulingService implementation through the inherited bindService helper.
 */
package com.garletia.agent.services.scheduling.configuration.guice;

import com.google.inject.Binder;
import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.services.SchedulingService;
import com.garletia.agent.services.scheduling.AgentSchedulingService;

public class SchedulingModuleProvider extends BaseModuleProvider {

  @Override
  protected void configureModule(Binder binder) {
    bindService(binder, SchedulingService.class, AgentSchedulingService.class);
  }
}
