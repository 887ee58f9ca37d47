/*
 * Exposes an action that asks the debugger client to stop polling for the project in the active
 * message-flow editor. It mirrors the start action: disabled at creation, enabled by CONNECTED and
 * MULE_MESSAGE_ARRIVED events, and disabled by DISCONNECTED, each handled by a listener registered
 * on the bus in the constructor. Unlike the start action, it sets only a label and no tooltip.
 */
package org.mule.tooling.ui.contribution.debugger.view.actions;

import com.garletia.mule.debugger.client.IDebuggerClient;
import com.garletia.mule.debugger.response.callback.DefaultDebuggerResponseCallback;
import com.garletia.mule.debugger.dto.MuleMessageInfo;
import com.garletia.mule.debugger.dto.ObjectFieldDefinition;

import org.eclipse.jface.action.Action;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.ui.contribution.debugger.controller.DebuggerEventTypes;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerConnectedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerDisconnectedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.INewMuleMessageArrivedHandler;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.contribution.debugger.view.impl.DebuggerImages;
import org.mule.tooling.utils.eventbus.EventBus;

public class StopPoll extends Action {

  private final EventBus eventBus;

  public StopPoll(EventBus eventBus) {
    this.eventBus = eventBus;
    setImageDescriptor(DebuggerImages.IMG_POLL_STOP);
    setText("Stop Poll");

    // Starts disabled; only a later CONNECTED or MULE_MESSAGE_ARRIVED event on the bus enables it.
    setEnabled(false);

    this.eventBus.registerListener(DebuggerEventTypes.CONNECTED, new IDebuggerConnectedHandler() {
      @Override
      public void onConnected() {
        setEnabled(true);
      }
    });

    this.eventBus.registerListener(DebuggerEventTypes.MULE_MESSAGE_ARRIVED, new INewMuleMessageArrivedHandler() {
      @Override
      public void onMessageArrived(MuleMessageInfo muleMessageInfo,
                                   ObjectFieldDefinition exceptionThrown) {
        setEnabled(true);
      }
    });

    // After a disconnect it stays disabled until the next CONNECTED or MULE_MESSAGE_ARRIVED event.
    this.eventBus.registerListener(DebuggerEventTypes.DISCONNECTED, new IDebuggerDisconnectedHandler() {
      @Override
      public void onDisconnected() {
        setEnabled(false);
      }
    });
  }

  @Override
  public void run() {
    final MessageFlowEditor messageFlowEditor = MessageFlowUtils.getFlowEditorFromActivePage();
    final IMuleProject muleProject = messageFlowEditor.getMuleProject();
    // The client is fetched from the default service on every run rather than held in a field, so
    // it is whatever the service returns at click time.
    IDebuggerClient client = MuleDebuggerService.getDefault().getDebuggerClient();
    client.stopPoll(muleProject.getName(), null, true, new DefaultDebuggerResponseCallback() {
      @Override
      public void onPollStop() {

      }
    });
  }
}
