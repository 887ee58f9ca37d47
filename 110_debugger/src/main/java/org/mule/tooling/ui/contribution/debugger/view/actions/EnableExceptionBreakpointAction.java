package org.mule.tooling.ui.contribution.debugger.view.actions;

import org.eclipse.jface.action.Action;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.DebugEvents;
import org.mule.tooling.ui.contribution.debugger.controller.DebuggerEventTypes;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerMuteBreakpoints;
import org.mule.tooling.ui.contribution.debugger.preferences.DebuggerPreferences;
import org.mule.tooling.ui.contribution.debugger.service.MuleBreakpointService;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.contribution.debugger.view.impl.DebuggerImages;

/**
 * Check-box action for error breakpoints that keeps the service's exception-breakpoint flag, its
 * icon and its enabled state in line with the mute state. The constructor takes its initial state
 * from the service and applies the mute rules once. It then listens for MUTE_BREAKPOINTS events to
 * apply them again.
 */
public class EnableExceptionBreakpointAction extends Action {

  private MuleBreakpointService breakpointService;

  public EnableExceptionBreakpointAction() {
    super("Error breakpoints", AS_CHECK_BOX);
    breakpointService = MuleDebuggerService.getDefault().getBreakpointService();
    boolean exceptionBreakpointEnabled = breakpointService.isExceptionBreakpointEnabled();
    updateButtonState(exceptionBreakpointEnabled);
    setText("Error breakpoints");
    setEnabled(!breakpointService.isMuteBreakpoints());
    setChecked(exceptionBreakpointEnabled);
    updateButtonAccordingToMuteState();
    MuleDebuggerService.getDefault().getEventBus()
        .registerListener(DebuggerEventTypes.MUTE_BREAKPOINTS, (IDebuggerMuteBreakpoints) () -> {
          updateButtonAccordingToMuteState();
        });
  }

  /**
   * When the preference ties error breakpoints to muting and breakpoints are muted, the flag is
   * forced off and the action disabled. When not muted, the flag is restored from the checked
   * state, which carries the user's choice through the muted period. When muted without the
   * preference, nothing changes.
   */
  private void updateButtonAccordingToMuteState() {
    if (DebuggerPreferences.isMuteBreakpointsDisablesErrorBreakpoints() && breakpointService.isMuteBreakpoints()) {
      // The icon is chosen before the flag is forced false, so it shows the state as it was before
      // muting.
      final String imagePath = breakpointService.isExceptionBreakpointEnabled()
          ? "icons/small/exception_breakpoint_muted_16x16.png"
          : "icons/small/exception_breakpoint_disabled_muted_16x16.png";
      breakpointService.setExceptionBreakpointEnabled(false);
      setImageDescriptor(DebuggerImages.getDebuggerImages().getImageDescriptor(imagePath));
      setEnabled(!breakpointService.isMuteBreakpoints());
    } else if (!breakpointService.isMuteBreakpoints()) {
      final String imagePath =
          isChecked() ? "icons/small/exception_breakpoint_16x16.png" : "icons/small/exception_breakpoint_disabled_16x16.png";
      breakpointService.setExceptionBreakpointEnabled(isChecked());
      setImageDescriptor(DebuggerImages.getDebuggerImages().getImageDescriptor(imagePath));
      setEnabled(!breakpointService.isMuteBreakpoints());
    }
  }

  /**
   * Sets the icon, the tooltip (which offers the opposite action) and the check mark from the
   * given flag.
   */
  private void updateButtonState(boolean exceptionBreakpointEnable) {
    setImageDescriptor(exceptionBreakpointEnable
        ? DebuggerImages.getDebuggerImages().getImageDescriptor("icons/small/exception_breakpoint_16x16.png")
        : DebuggerImages.getDebuggerImages().getImageDescriptor("icons/small/exception_breakpoint_disabled_16x16.png"));
    setToolTipText(exceptionBreakpointEnable ? "Disable error breakpoints" : "Enable error breakpoints");
    setChecked(exceptionBreakpointEnable);
  }

  @Override
  public void run() {
    // Toggles from the service's flag rather than the check mark, records the new value, and then
    // redraws from the service's stored value.
    final Boolean enabled = !breakpointService.isExceptionBreakpointEnabled();
    AnalyticsRecordsFactory.single(DebugEvents.EXCEPTION_BREAKPOINTS).addMetadata("enabled", enabled.toString()).track();
    breakpointService.setExceptionBreakpointEnabled(enabled);
    updateButtonState(breakpointService.isExceptionBreakpointEnabled());
  }
}
