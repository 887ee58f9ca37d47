package org.mule.tooling.ui.contribution.debugger.view.actions;

import java.util.List;
import java.util.Optional;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.DebugEvents;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.ui.contribution.debugger.service.BreakpointDefinition;
import org.mule.tooling.ui.contribution.debugger.service.MuleBreakpointService;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.contribution.debugger.view.impl.DebuggerImages;

/**
 * Context-menu action that flips the enabled state of the breakpoint on the node selected in the
 * active message-flow editor. Its label offers the opposite of the state passed in: Disable when
 * enabled, Enable otherwise. The icon is the same in both cases.
 */
public class EnableBreakpointAction extends Action {

  private static final String DISABLE_BREAKPOINT = "Disable breakpoint";
  private static final String ENABLE_BREAKPOINT = "Enable breakpoint";

  public EnableBreakpointAction(boolean enabled) {
    if (enabled) {
      this.setToolTipText("Disable breakpoint");
      this.setText(DISABLE_BREAKPOINT);
    } else {
      this.setToolTipText("Enable breakpoint");
      this.setText(ENABLE_BREAKPOINT);
    }
    this.setImageDescriptor(DebuggerImages.getDebuggerImages().getImageDescriptor("icons/small/breakpoint-disabled-16x16.png"));
    this.setEnabled(true);
  }

  @Override
  public void run() {
    // Returns quietly when there is no active window, when the active editor is not a multi-page
    // message-flow editor, when nothing is selected, or when no mule path is found.
    IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    if (activeWorkbenchWindow == null)
      return;

    IEditorPart activeEditor = activeWorkbenchWindow.getActivePage().getActiveEditor();
    if (activeEditor instanceof MultiPageMessageFlowEditor) {
      MultiPageMessageFlowEditor editor = (MultiPageMessageFlowEditor) activeEditor;
      MessageFlowEditor messageFlowEditor = editor.getFlowEditor();
      List<?> selectedEditParts = messageFlowEditor.getViewer().getSelectedEditParts();
      if (selectedEditParts.isEmpty()) {
        return;
      }
      // Only the first selected edit part is used, even if several are selected.
      EntityEditPart<?> selectedEditPart = (EntityEditPart<?>) selectedEditParts.get(0);
      MuleConfiguration muleConfig = (MuleConfiguration) messageFlowEditor.getModelRoot().getEntity();
      IMuleProject muleProject = messageFlowEditor.getMuleProject();
      MessageFlowEntity entity = selectedEditPart.getEntity();
      MulePath path = MessageFlowUtils.findMulePathForEntity(muleProject, muleConfig, entity);
      if (path == null) {
        return;
      }

      MuleBreakpointService breakpointService = MuleDebuggerService.getDefault().getBreakpointService();
      // Builds a probe definition from project name, configuration name and path string, and asks
      // the service for the stored instance that matches it.
      BreakpointDefinition breakpoint =
          breakpointService.findBreakpoint(new BreakpointDefinition(muleProject.getName(), muleConfig.getName(), path.toString()));
      // The flag is flipped on the stored definition even while breakpoints are muted. In that
      // case the service is not notified and no analytics are recorded.
      breakpoint.setEnabled(!breakpoint.isEnabled());
      if (!breakpointService.isMuteBreakpoints()) {
        // Records a canvas toggle event, with the connector when the entity is present, and then
        // passes the breakpoint to the service's enable or disable method to match the new flag.
        if (breakpoint.isEnabled()) {
          AnalyticsRecordsFactory.withCurrentMuleProject(DebugEvents.TOGGLE_BREAKPOINT)
              .addMetadata("operation", "enable")
              .addMetadata("from", "canvas")
              .withOptionalConnectorProperty(Optional.ofNullable(entity), MuleCorePlugin.getDesignContext().getMuleProject())
              .track();
          MuleDebuggerService.getDefault().getBreakpointService().enableBreakpoint(breakpoint);
        } else {
          AnalyticsRecordsFactory.withCurrentMuleProject(DebugEvents.TOGGLE_BREAKPOINT)
              .addMetadata("operation", "disable")
              .addMetadata("from", "canvas")
              .withOptionalConnectorProperty(Optional.ofNullable(entity), MuleCorePlugin.getDesignContext().getMuleProject())
              .track();
          MuleDebuggerService.getDefault().getBreakpointService().disableBreakpoint(breakpoint);
        }
      }
    }
  }
}
