/*
 * Adds debugger entries to a message-flow node's context menu. Nodes that support debugging get a
 * breakpoint toggle, plus an enable/disable entry when a breakpoint already exists. Scheduler
 * nodes get start and stop entries for their flow, enabled according to the debugger's debugging
 * and polling state.
 */
package org.mule.tooling.ui.contribution.debugger.view.actions;

import java.util.Optional;

import org.eclipse.jface.action.IMenuManager;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.messageflow.editor.IMessageFlowNodeContextMenuProvider;
import org.mule.tooling.messageflow.util.MessageFlowEntityRef;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.ui.contribution.debugger.service.BreakpointDefinition;
import org.mule.tooling.ui.contribution.debugger.service.MuleBreakpointService;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.contribution.debugger.utils.MuleDebuggerUtils;

public class DebuggerNodeContextMenuProvider implements IMessageFlowNodeContextMenuProvider {

  @Override
  public void addActionsForNode(IMenuManager menu, MessageFlowNode selected) {
    if (MuleDebuggerUtils.supportsDebugging(selected)) {
      Optional<BreakpointDefinition> breakpoint = findBreakpointFromSelected(selected);
      // The toggle is told whether a breakpoint exists so it can pick its label.
      menu.add(new ToggleBreakpointAction(breakpoint.isPresent()));
      if (breakpoint.isPresent()) {
        // The enable entry reflects the stored breakpoint's current enabled state.
        menu.add(new EnableBreakpointAction(breakpoint.get().isEnabled()));
      }
    }
    if (ModelUtils.isScheduler(selected)) {
      MessageFlowEntityRef entityRef = MessageFlowUtils.findMulePathForEntityInOpenEditors(selected);
      ToggleSchedulerAction startSchedulerAction = new ToggleSchedulerAction(ToggleSchedulerAction.SchedulerAction.START_SCHEDULER,
                                                                             entityRef.getMulePath().getFlowName());
      ToggleSchedulerAction stopSchedulerAction = new ToggleSchedulerAction(ToggleSchedulerAction.SchedulerAction.STOP_SCHEDULER,
                                                                            entityRef.getMulePath().getFlowName());
      // Both scheduler entries are always added but greyed out when not debugging. For example,
      // debugging with the flow polling enables only stop, and debugging with it idle enables only
      // start.
      boolean isDebugging = MuleDebuggerService.getDefault().isDebugging();
      boolean isPolling = MuleDebuggerService.getDefault().isPolling(entityRef.getMulePath().getFlowName());
      startSchedulerAction.setEnabled(isDebugging && !isPolling);
      stopSchedulerAction.setEnabled(isDebugging && isPolling);
      menu.add(startSchedulerAction);
      menu.add(stopSchedulerAction);
    }
  }

  /**
   * Looks up the stored breakpoint by project name, configuration name and the node's mule path
   * from the open editors. A null result becomes an empty Optional.
   */
  private Optional<BreakpointDefinition> findBreakpointFromSelected(MessageFlowNode selected) {
    MuleBreakpointService breakpointService = MuleDebuggerService.getDefault().getBreakpointService();
    MessageFlowEntityRef entityRef = MessageFlowUtils.findMulePathForEntityInOpenEditors(selected);
    return Optional.ofNullable(breakpointService.findBreakpointFromAppConfigAndPath(entityRef.getMuleProject().getName(),
                                                                                    entityRef.getMuleConfiguration().getName(),
                                                                                    entityRef.getMulePath().toPath()));
  }


}
