/*
 * Starts or stops the debugger's scheduler for the project open in the active flow editor, either
 * for one named flow or, with a null flow name, in the mode the client selects through its boolean
 * argument. Each SchedulerAction constant carries its label, its icon and a lambda that tracks an
 * analytics event and sends the request through the debugger client with a response callback. When
 * the client reports the start or stop, the callback updates the polling state in
 * MuleDebuggerService, globally or for that flow. The outer Action binds one constant and an
 * optional flow name, and resolves the project and client only when it runs.
 */
package org.mule.tooling.ui.contribution.debugger.view.actions;

import com.garletia.mule.debugger.client.IDebuggerClient;
import com.garletia.mule.debugger.response.callback.DefaultDebuggerResponseCallback;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.DebugEvents;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.contribution.debugger.view.impl.DebuggerImages;

public class ToggleSchedulerAction extends Action {

    /**
     * Fixed at construction; it decides whether run starts or stops the scheduler.
     */
    private final SchedulerAction action;

    /**
     * Stays null when the single-argument constructor is used, and null selects the global path
     * both in the client request and in the callback.
     */
    private String flowName;

    public enum SchedulerAction {
        START_SCHEDULER("Start Scheduler", DebuggerImages.IMG_POLL_PLAY, (muleProject, client, flowName) -> {

            AnalyticsRecordsFactory
                    .withCurrentMuleProject(DebugEvents.TOGGLE_SCHEDULER)
                    .addMetadata("operation", "start")
                    .track();

            // The third argument is derived from the flow name: with flowName null it is true,
            // while with flowName "main" it is false and "main" is sent as the flow.
            client.startScheduler(muleProject.getName(),
                                  flowName,
                                  flowName == null,
                                  new DefaultDebuggerResponseCallback() {

                                      @Override
                                      public void onSchedulerStart() {
                                          // The branch mirrors the request, so a global start sets
                                          // the global polling flag and a per-flow start marks
                                          // only that flow as polling.
                                          if (flowName == null) {
                                              // this means that start scheduler was executed from the debugger view form
                                              MuleDebuggerService.getDefault().setPolling(true);
                                          } else {
                                              // this means that start scheduler was executed from the messageflow view
                                              MuleDebuggerService.getDefault().setPolling(true, flowName);
                                          }
                                      }
                                  });
        }),
        /**
         * Mirrors START_SCHEDULER, using the stop call and setting polling to false in the
         * callback.
         */
        STOP_SCHEDULER("Stop Scheduler", DebuggerImages.IMG_POLL_STOP, (muleProject, client, flowName) -> {

            AnalyticsRecordsFactory
                    .withCurrentMuleProject(DebugEvents.TOGGLE_SCHEDULER)
                    .addMetadata("operation", "stop")
                    .track();

            client.stopScheduler(muleProject.getName(),
                                 flowName,
                                 flowName == null,
                                 new DefaultDebuggerResponseCallback() {

                                     @Override
                                     public void onSchedulerStop() {
                                         if (flowName == null) {
                                             // this means that stop scheduler was executed from the debugger view form
                                             MuleDebuggerService.getDefault().setPolling(false);
                                         } else {
                                             // this means that stop scheduler was executed from the messageflow view
                                             MuleDebuggerService.getDefault().setPolling(false, flowName);
                                         }
                                     }
                                 });
        });

        private final String label;
        private final ImageDescriptor imgDescriptor;
        /**
         * Holds each constant's behaviour, so a new constant must supply its own executor through
         * the constructor.
         */
        private final ActionExecutor actionExecutor;

        private SchedulerAction(String label, ImageDescriptor imgDescriptor, ActionExecutor actionExecutor) {
            this.label = label;
            this.imgDescriptor = imgDescriptor;
            this.actionExecutor = actionExecutor;
        }

        protected String getLabel() {
            return label;
        }

        protected ImageDescriptor getImageDescriptor() {
            return imgDescriptor;
        }

        /**
         * Delegates to the constant's lambda, which dereferences both the project and the client
         * without a check, so neither may be null.
         */
        public void execute(IMuleProject muleProject, IDebuggerClient client, String flowName) {
            this.actionExecutor.execute(muleProject, client, flowName);
        }

        /**
         * Private, so only the constants declared in this enum can provide an executor.
         */
        private interface ActionExecutor {

            void execute(IMuleProject muleProject, IDebuggerClient client, String flowName);
        }
    }

    public ToggleSchedulerAction(SchedulerAction action) {
        this.action = action;
        this.setImageDescriptor(action.getImageDescriptor());
        this.setText(action.getLabel());
        this.setToolTipText(action.getLabel());
    }

    /**
     * Chains to the single-argument constructor for the label and icon, then sets the flow name so
     * the request and the polling update target that flow.
     */
    public ToggleSchedulerAction(SchedulerAction action, String flowName) {
        this(action);
        this.flowName = flowName;
    }


    @Override
    public void run() {
        // The project is read from the flow editor on the active page and the client from the
        // shared debugger service each time run is called, not at construction.
        MessageFlowEditor messageFlowEditor = MessageFlowUtils.getFlowEditorFromActivePage();
        IMuleProject muleProject = messageFlowEditor.getMuleProject();
        IDebuggerClient client = MuleDebuggerService.getDefault().getDebuggerClient();
        action.execute(muleProject, client, flowName);
    }
}
