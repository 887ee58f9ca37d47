/*
 * Combines start and stop polling into one action whose label and image show what a click will do
 * next. The isPolling flag records the last confirmed state. run reads it to choose stopPoll or
 * startPoll for the active editor's project, and the flag changes only when the matching success
 * callback calls setPollingState. Enabling follows the same CONNECTED, MULE_MESSAGE_ARRIVED and
 * DISCONNECTED events as the separate start and stop actions, and a disconnect also resets the
 * state to polling.
 */
package org.mule.tooling.ui.contribution.debugger.view.actions;

import com.garletia.mule.debugger.client.IDebuggerClient;
import com.garletia.mule.debugger.response.callback.DefaultDebuggerResponseCallback;
import com.garletia.mule.debugger.exception.RemoteDebugException;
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

public class TogglePoll extends Action {

    private final EventBus eventBus;
    /**
     * Begins true, matching the initial "Stop Poll" label, so the first click sends stopPoll. It
     * is only ever assigned from a boolean, so the unboxing in run never meets null.
     */
    private Boolean isPolling = true;

    public TogglePoll(EventBus eventBus) {
        this.eventBus = eventBus;
        setImageDescriptor(DebuggerImages.IMG_POLL_STOP);
        setText("Stop Poll");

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
                // Resetting to polling means that after a reconnect the button again offers to
                // stop polling.
                setPollingState(true);
            }
        });
    }

    @Override
    public void run() {
        final MessageFlowEditor messageFlowEditor = MessageFlowUtils.getFlowEditorFromActivePage();
        final IMuleProject muleProject = messageFlowEditor.getMuleProject();
        IDebuggerClient client = MuleDebuggerService.getDefault().getDebuggerClient();

        // Example: with isPolling true, a click calls stopPoll. Once onPollStop fires, the flag is
        // false and the label reads "Start Poll", so the next click calls startPoll.
        if (isPolling) {
            client.stopPoll(muleProject.getName(), null, true, new DefaultDebuggerResponseCallback() {
                @Override
                public void onPollStop() {
                    setPollingState(false);
                }

                @Override
                public void onPollActionException(RemoteDebugException exception) {
                    // On a failed stop, the flag and label are left as they were, still offering
                    // to stop.
                    exception.getMessage();
                }
            });

        } else {
            client.startPoll(muleProject.getName(), null, true, new DefaultDebuggerResponseCallback() {
                @Override
                public void onPollStart() {
                    setPollingState(true);
                }

                @Override
                public void onPollActionException(RemoteDebugException exception) {
                    // Likewise, a failed start keeps the flag false and the label on "Start Poll".
                    exception.getMessage();
                }
            });
        }
    }

    /**
     * Keeps the flag, label and image in step: true shows "Stop Poll" with the stop image, and
     * false shows "Start Poll" with the play image.
     */
    private void setPollingState(boolean isPolling) {
        this.isPolling = isPolling;
        if (isPolling) {
            setText("Stop Poll");
            setImageDescriptor(DebuggerImages.IMG_POLL_STOP);
        } else {
            setText("Start Poll");
            setImageDescriptor(DebuggerImages.IMG_POLL_PLAY);
        }
    }
}
