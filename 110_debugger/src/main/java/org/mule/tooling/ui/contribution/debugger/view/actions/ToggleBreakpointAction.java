/*
 * Toggles a debugger breakpoint on the node selected in the active message-flow editor. The
 * constructor only picks the label from a flag passed in by the caller, while run decides between
 * adding and removing by asking the breakpoint service whether a matching definition is already
 * registered. A breakpoint is built from the project name, the configuration name and the node's
 * Mule path string, then decorated with the node's name and icon. After the change the selected
 * edit part's figure is rebuilt and repainted.
 */
package org.mule.tooling.ui.contribution.debugger.view.actions;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.DebugEvents;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.ui.contribution.debugger.service.BreakpointDefinition;
import org.mule.tooling.ui.contribution.debugger.service.MuleBreakpointService;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.contribution.debugger.view.impl.DebuggerImages;

public class ToggleBreakpointAction extends Action {

    private static final String ADD_BREAKPOINT = "Add breakpoint";
    private static final String REMOVE_BREAKPOINT = "Remove breakpoint";

    /**
     * The flag only chooses the text and tooltip; run never reads it and checks the service
     * itself, so the label reflects the state at the moment the action was built.
     */
    public ToggleBreakpointAction(boolean exists) {
        String label = (exists) ? REMOVE_BREAKPOINT : ADD_BREAKPOINT;
        setToolTipText(label);
        setText(label);
        setImageDescriptor(DebuggerImages.getDebuggerImages().getImageDescriptor("icons/small/breakpoint-16x16.png"));
        setEnabled(true);
    }

    @Override
    public void run() {

        // getActiveWorkbenchWindow returns null when no window is active, for example when called
        // off the UI thread; the action then does nothing.
        final IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (activeWorkbenchWindow == null) {
            return;
        }
        final IEditorPart activeEditor = activeWorkbenchWindow.getActivePage().getActiveEditor();
        // Only the multi-page message-flow editor is handled, so any other active editor, or none,
        // leaves the action a no-op.
        if (activeEditor instanceof MultiPageMessageFlowEditor) {
            MessageFlowEditor messageFlowEditor = ((MultiPageMessageFlowEditor) activeEditor).getFlowEditor();
            final List<?> selectedEditParts = messageFlowEditor.getViewer().getSelectedEditParts();
            if (selectedEditParts.isEmpty()) {
                return;
            }
            // When several parts are selected only the first is used, and the cast expects it to
            // be an EntityEditPart.
            EntityEditPart<?> selectedEditPart = (EntityEditPart<?>) selectedEditParts.get(0);
            final MuleConfiguration muleConfig = messageFlowEditor.getModelRoot().getEntity();
            final IMuleProject muleProject = messageFlowEditor.getMuleProject();
            final MessageFlowEntity entity = selectedEditPart.getEntity();
            // The path locates the entity inside the configuration; without one there is nothing
            // to key a breakpoint on, so the action stops here.
            MulePath path = MessageFlowUtils.findMulePathForEntity(muleProject, muleConfig, entity);

            if (path == null) {
                return;
            }

            MuleBreakpointService breakpointService = MuleDebuggerService.getDefault().getBreakpointService();
            // A fresh definition is built on every run, so removal happens only if the service
            // treats this new object as matching the one it already holds.
            BreakpointDefinition breakpoint =
                    new BreakpointDefinition(muleProject.getName(), muleConfig.getName(), path.toString());
            // The cast expects the selected entity to be a flow node, whose definition supplies
            // the display name and icon stored with the breakpoint.
            IMessageFlowNode node = (IMessageFlowNode) selectedEditPart.getEntity();
            breakpoint.setNodeName(node.getDefinition().getName());
            breakpoint.setIconPath(node.getDefinition().getIconPath());
            if (breakpointService.containsBreakpoint(breakpoint)) {

                // The analytics event is tracked before the service call and tagged as a removal
                // made from the canvas.
                AnalyticsRecordsFactory
                        .withCurrentMuleProject(DebugEvents.TOGGLE_BREAKPOINT)
                        .addMetadata("operation", "remove")
                        .addMetadata("from", "canvas")
                        .withConnectorProperty(entity, muleProject)
                        .track();

                breakpointService.removeBreakpoint(breakpoint);
            } else {

                // Same event as the removal branch, but tagged as an add.
                AnalyticsRecordsFactory
                        .withCurrentMuleProject(DebugEvents.TOGGLE_BREAKPOINT)
                        .addMetadata("operation", "add")
                        .addMetadata("from", "canvas")
                        .withConnectorProperty(entity, muleProject)
                        .track();

                breakpointService.addBreakpoint(breakpoint);
            }
            // updateFigure rebuilds the node's figure for the new breakpoint state, and repaint
            // forces it to redraw immediately.
            selectedEditPart.updateFigure();
            selectedEditPart.getFigure().repaint();
        }
    }

}
