package org.mule.tooling.ui.contribution.debugger.controller.events;

import com.garletia.mule.debugger.client.IDebuggerClient;

import org.mule.tooling.utils.eventbus.IEventHandler;

/**
 *
 * Event triggered every time a new debugger client is initialized
 * 
 */
public interface IClientInitializedHandler extends IEventHandler {

  /**
   * Called with the client carried by ClientInitializedEvent when it is dispatched.
   */
  void onClientInitialized(IDebuggerClient client);
}
