/*
 * Exposes a menu or toolbar action that asks the debugger client to start polling for the project
 * shown in the active message-flow editor. The action begins disabled, and three event-bus
 * listeners registered in the constructor drive its enabled state: CONNECTED and
 * MULE_MESSAGE_ARRIVED turn it on, DISCONNECTED turns it off. When run, it reads the project name
 * from the active editor and passes it to startPoll with a callback.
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

public class StartPoll extends Action {

  /**
   * Used as both the label and the tooltip, so the two always read the same text.
   */
  public static final String START_TOOLTIP = "Start Poll";
  private final EventBus eventBus;

  public StartPoll(EventBus eventBus) {
    this.eventBus = eventBus;
    setImageDescriptor(DebuggerImages.IMG_POLL_PLAY);
    setText(START_TOOLTIP);
    setToolTipText(START_TOOLTIP);

    // Stays disabled until the bus reports a connection, so a click cannot reach the client first.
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

    this.eventBus.registerListener(DebuggerEventTypes.DISCONNECTED, new IDebuggerDisconnectedHandler() {
      @Override
      public void onDisconnected() {
        setEnabled(false);
      }
    });
  }

  @Override
  public void run() {
    // The project comes from whichever message-flow editor is active when the action runs, not
    // from any state kept by the action.
    final MessageFlowEditor messageFlowEditor = MessageFlowUtils.getFlowEditorFromActivePage();
    final IMuleProject muleProject = messageFlowEditor.getMuleProject();
    IDebuggerClient client = MuleDebuggerService.getDefault().getDebuggerClient();
    // The empty onPollStart leaves the action's text, image and enabled state unchanged after the
    // poll starts.
    client.startPoll(muleProject.getName(), null, true, new DefaultDebuggerResponseCallback() {
      @Override
      public void onPollStart() {

      }
    });
  }
}
