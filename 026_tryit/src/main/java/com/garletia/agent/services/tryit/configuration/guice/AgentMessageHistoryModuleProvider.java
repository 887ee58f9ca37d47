package com.garletia.agent.services.tryit.configuration.guice;

import com.google.inject.Binder;
import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.services.MessageHistory;
import com.garletia.agent.services.tryit.MuleAgentMessageHistory;

public class AgentMessageHistoryModuleProvider extends BaseModuleProvider {

  @Override
  protected void configureModule(Binder binder) {
    // Binds MessageHistory to the singleton MuleAgentMessageHistory implementation.
    bindService(binder, MessageHistory.class, MuleAgentMessageHistory.class);
  }
}
