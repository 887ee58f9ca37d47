/*
 * Removes the breakpoints selected in a breakpoint editor's table one at a time through the shared
 * breakpoint service. For each removed breakpoint whose flow element can be found in an open
 * editor, it records an analytics event. The editor only supplies the selection; the removal
 * itself goes through MuleDebuggerService.
 */
package org.mule.tooling.ui.contribution.debugger.view.actions;

import java.util.Optional;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.DebugEvents;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.ui.contribution.debugger.service.BreakpointDefinition;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.contribution.debugger.utils.MuleDebuggerUtils;
import org.mule.tooling.ui.contribution.debugger.view.IMuleBreakpointEditor;

public class RemoveBreakpointAction extends Action {

    /**
     * Its table's current selection decides which breakpoints run removes.
     */
    private IMuleBreakpointEditor muleBreakpointsView;

    public RemoveBreakpointAction(IMuleBreakpointEditor muleBreakpointsView) {
        this.muleBreakpointsView = muleBreakpointsView;
        setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_REMOVE));
        setToolTipText("Remove breakpoint");
        setText("Remove breakpoint");
        setEnabled(true);
    }

    public void run() {
        final ISelection selection = this.muleBreakpointsView.getBreakpointTable().getSelection();
        // An empty selection removes nothing and records no analytics.
        if (selection.isEmpty())
            return;

        // Assumes the table gives a structured selection whose elements are all
        // BreakpointDefinition instances, as the cast in the loop requires.
        IStructuredSelection structuredSelection = (IStructuredSelection) selection;
        for (Object breakpoint : structuredSelection.toArray()) {
            BreakpointDefinition breakpointDef = (BreakpointDefinition) breakpoint;
            MuleDebuggerService.getDefault().getBreakpointService().removeBreakpoint(breakpointDef);

            // The element is looked up by app name and path. When the lookup returns null, the
            // breakpoint has still been removed, but no event is tracked for it.
            EntityEditPart<?> editPart = MuleDebuggerUtils.findEditPartFromPathInOpenEditors(breakpointDef.getAppName(), breakpointDef.getPath(), false);
            if (editPart != null) {
                // The entity may be null, hence Optional.ofNullable. The project comes from the
                // core plugin's current design context, not from the breakpoint.
                AnalyticsRecordsFactory.withCurrentMuleProject(DebugEvents.TOGGLE_BREAKPOINT).addMetadata("operation", "remove").addMetadata("from", "table").withOptionalConnectorProperty(Optional.ofNullable(editPart.getEntity()), MuleCorePlugin.getDesignContext().getMuleProject()).track();
            }
        }
    }

}
