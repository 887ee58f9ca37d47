package org.mule.tooling.ui.contribution.debugger.view.actions;

import org.eclipse.jface.action.Action;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.DebugEvents;
import org.mule.tooling.ui.contribution.debugger.service.MuleBreakpointService;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.contribution.debugger.view.impl.DebuggerImages;

/**
 * Toolbar toggle that mutes or unmutes all breakpoints through the breakpoint service and records
 * each change in analytics.
 */
public class MuteBreakpointsAction extends Action {

  public MuteBreakpointsAction() {
    super();
    setEnabled(true);
    setText("Mute breakpoints");
    setToolTipText("Mute breakpoints");
    // The initial check mark mirrors the service's current mute state.
    setChecked(MuleDebuggerService.getDefault().getBreakpointService().isMuteBreakpoints());
    setImageDescriptor(DebuggerImages.getDebuggerImages().getImageDescriptor("icons/small/breakpoint-muted-16x16.png"));
  }

  @Override
  public void run() {
    final MuleBreakpointService breakpointService = MuleDebuggerService.getDefault().getBreakpointService();
    // The new value is the inverse of the service's state, not of this action's check mark. The
    // check mark is then set to match it.
    final Boolean muteBreakpoints = !breakpointService.isMuteBreakpoints();
    AnalyticsRecordsFactory.single(DebugEvents.MUTE_BREAKPOINTS).addMetadata("muted", muteBreakpoints.toString()).track();
    breakpointService.setMuteBreakpoints(muteBreakpoints);
    setChecked(muteBreakpoints);
  }

}
