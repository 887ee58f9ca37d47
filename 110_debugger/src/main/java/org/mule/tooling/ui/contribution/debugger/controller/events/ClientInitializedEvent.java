/*
 * Carries a debugger client through the event bus under the client-initialized type; dispatch
 * hands the stored client to the handler it is given.
 */
package org.mule.tooling.ui.contribution.debugger.controller.events;

import com.garletia.mule.debugger.client.IDebuggerClient;

import org.mule.tooling.ui.contribution.debugger.controller.DebuggerEventTypes;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class ClientInitializedEvent implements IEvent<IClientInitializedHandler> {

  private IDebuggerClient client;

  public ClientInitializedEvent(IDebuggerClient client) {
    setClient(client);
  }

  public void setClient(IDebuggerClient client) {
    this.client = client;
  }

  public IDebuggerClient getClient() {
    return client;
  }

  public EventType<IClientInitializedHandler> getAssociatedType() {
    return DebuggerEventTypes.CLIENT_INITIALIZED;
  }

  /**
   * {@inheritDoc}
   * 
   */
  @Override
  public void dispatch(IClientInitializedHandler handler) {
    // Passes the client held at dispatch time, so a setClient call after construction changes what
    // handlers receive.
    handler.onClientInitialized(client);
  }
}
