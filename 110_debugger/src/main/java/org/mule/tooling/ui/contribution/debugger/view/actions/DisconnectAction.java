/*
 * Disconnects the debugger client held by the debugger service. It starts disabled and follows the
 * bus's CONNECTED and DISCONNECTED events to enable or disable itself.
 */
package org.mule.tooling.ui.contribution.debugger.view.actions;

import org.eclipse.jface.action.Action;
import org.mule.tooling.ui.contribution.debugger.controller.DebuggerEventTypes;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerConnectedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerDisconnectedHandler;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.contribution.debugger.view.impl.DebuggerImages;
import org.mule.tooling.utils.eventbus.EventBus;

public class DisconnectAction extends Action {

  private EventBus eventBus;

  public DisconnectAction(EventBus eventBus) {
    this.eventBus = eventBus;
    setImageDescriptor(DebuggerImages.IMG_DISCONNECT);
    setToolTipText("Disconnect");
    setText("Disconnect");
    setEnabled(false);
    // The casts pick the handler interface that each lambda implements for the registered event
    // type.
    this.eventBus.registerListener(DebuggerEventTypes.CONNECTED, (IDebuggerConnectedHandler) () -> setEnabled(true));
    this.eventBus.registerListener(DebuggerEventTypes.DISCONNECTED, (IDebuggerDisconnectedHandler) () -> setEnabled(false));
  }


  @Override
  public void run() {
    // Exits the service's current client and clears the debugging flag directly, without waiting
    // for a DISCONNECTED event.
    MuleDebuggerService.getDefault().getDebuggerClient().exit();
    MuleDebuggerService.getDefault().setDebugging(false);
  }


}
