/*
 * Supplies the Guice configuration for logging, which registers MuleAgentLoggingService as the
 * implementation of the LoggingService interface.
 */
package com.garletia.agent.services.logging.configuration.guice;

import com.google.inject.Binder;
import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.services.LoggingService;
import com.garletia.agent.services.logging.MuleAgentLoggingService;

public class LoggingModuleProvider extends BaseModuleProvider {

  @Override
  protected void configureModule(Binder binder) {
    // Registers the binding through the inherited bindService helper rather than calling the
    // binder directly.
    bindService(binder, LoggingService.class, MuleAgentLoggingService.class);
  }
}
