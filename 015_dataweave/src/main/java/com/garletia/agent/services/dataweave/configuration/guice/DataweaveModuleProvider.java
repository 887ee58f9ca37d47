/*
 * Wires the DataWeave feature into Guice: configureModule maps the executor interface and the
 * service interface to their implementations through helpers inherited from BaseModuleProvider.
 */
package com.garletia.agent.services.dataweave.configuration.guice;

import com.google.inject.Binder;
import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.services.DataWeaveService;
import com.garletia.agent.services.dataweave.AgentDataWeaveService;
import com.garletia.agent.services.dataweave.DataWeaveExecutor;
import com.garletia.agent.services.dataweave.DefaultDataWeaveExecutor;

public class DataweaveModuleProvider extends BaseModuleProvider {

  @Override
  protected void configureModule(Binder binder) {
    // The executor is bound with the named-singleton helper, unlike the service on the next line.
    bindNamedSingleton(binder, DataWeaveExecutor.class, DefaultDataWeaveExecutor.class);
    bindService(binder, DataWeaveService.class, AgentDataWeaveService.class);
  }

}
