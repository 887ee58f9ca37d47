/*
 * Resolves the first selected element in the active multi-page flow editor to a Mule path and asks
 * the debugger client to run the current message up to it, then records analytics. Every failed
 * precondition returns silently with no call and no tracking: no active window, an active editor
 * that is not a flow editor, an empty selection, an element the debugger does not support, or a
 * path that cannot be resolved. The command reports that it cannot be undone.
 */
package org.mule.tooling.ui.contribution.debugger.view.actions;

import java.util.List;
import java.util.Optional;

import org.eclipse.gef.commands.Command;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.DebugEvents;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.contribution.debugger.utils.MuleDebuggerUtils;

public class RunToProcessorCommand extends Command {

    public void execute() {
        IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // getActiveWorkbenchWindow returns null when there is no active window, for example when
        // called off the UI thread; the command then does nothing.
        if (activeWorkbenchWindow == null)
            return;
        IEditorPart activeEditor = activeWorkbenchWindow.getActivePage().getActiveEditor();

        // Any other editor type falls through and the command has no effect.
        if (activeEditor instanceof MultiPageMessageFlowEditor) {
            MultiPageMessageFlowEditor multiPageMessageFlowEditor = (MultiPageMessageFlowEditor) activeEditor;
            MessageFlowEditor messageFlowEditor = multiPageMessageFlowEditor.getFlowEditor();
            List<?> selectedEditParts = messageFlowEditor.getViewer().getSelectedEditParts();
            if (selectedEditParts.isEmpty())
                return;
            // Only the first selected edit part is used; further selections are ignored. The cast
            // assumes it is an EntityEditPart.
            EntityEditPart<?> selectedEditPart = (EntityEditPart<?>) selectedEditParts.get(0);
            // Elements the debugger cannot stop at are skipped before any path lookup.
            if (!MuleDebuggerUtils.supportsDebugging(selectedEditPart.getEntity()))
                return;

            MuleConfiguration muleConfig = (MuleConfiguration) messageFlowEditor.getModelRoot().getEntity();
            // The path is found from the project, the editor's root configuration and the selected
            // entity. A null result aborts the command.
            MulePath path = MessageFlowUtils.findMulePathForEntity(messageFlowEditor.getMuleProject(), muleConfig, selectedEditPart.getEntity());
            if (path == null)
                return;
            MuleDebuggerService service = MuleDebuggerService.getDefault();
            // The target is sent as the path's string form, together with the id of the message
            // currently held by the service.
            service.getDebuggerClient().runToProcessor(path.toString(), service.getCurrentMuleMessageInfoId());
            AnalyticsRecordsFactory.withCurrentMuleProject(DebugEvents.RUN_TO_PROCESSOR)
                    .withOptionalConnectorProperty(Optional.ofNullable(selectedEditPart.getEntity()), messageFlowEditor.getMuleProject())
                    .track();
        }
    }

    /**
     * Running a message forward cannot be reversed, so undo is refused.
     */
    public boolean canUndo() {
        return false;
    }
}
