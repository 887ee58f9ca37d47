/*
 * Clears every breakpoint through the default debugger service's breakpoint service and then
 * records a toggle-breakpoint analytics event. The action is enabled from construction and does
 * not depend on debugger state.
 */
package org.mule.tooling.ui.contribution.debugger.view.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.DebugEvents;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;

public class RemoveAllBreakpointsAction extends Action {

    public RemoveAllBreakpointsAction() {
        setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_REMOVEALL));
        setToolTipText("Remove all breakpoints");
        setText("Remove all breakpoints");
        setEnabled(true);
    }

    public void run() {
        MuleDebuggerService.getDefault().getBreakpointService().removeAllBreakpoints();
        // The event is tagged as operation "removeAll" from "table". It is tracked only after
        // removeAllBreakpoints returns, so if that call throws, nothing is recorded.
        AnalyticsRecordsFactory.single(DebugEvents.TOGGLE_BREAKPOINT).addMetadata("operation", "removeAll").addMetadata("from", "table").track();
    }

}
