/*
 * Wires message history into Guice: the MessageHistory service is bound to the agent
 * implementation, and the history tracking handler is bound as an internal handler under the
 * generic handler type for tracking notifications.
 */
package com.garletia.agent.services.tryit.configuration.guice;

import com.garletia.agent.domain.tracking.AgentTrackingNotification;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.tryit.MessageHistoryTrackingHandler;
import com.google.inject.Binder;
import com.google.inject.TypeLiteral;
import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.services.MessageHistory;
import com.garletia.agent.services.tryit.MuleAgentMessageHistory;

public class AgentMessageHistoryModuleProvider extends BaseModuleProvider {

  @Override
  protected void configureModule(Binder binder) {
    bindService(binder, MessageHistory.class, MuleAgentMessageHistory.class);
    // The anonymous TypeLiteral subclass keeps the generic parameter, which a plain class literal
    // would erase.
    bindInternalHandler(binder, MessageHistoryTrackingHandler.class,
                        new TypeLiteral<InternalMessageHandler<AgentTrackingNotification>>() {});
  }
}
