/*
 * Command handler that extracts content from the active message flow editor into a new flow,
 * delegating both enablement and execution to an ExtractEntityToFlowAction. Each call builds a
 * fresh action from the current editor, so the handler keeps no state between calls.
 */
package org.mule.tooling.messageflow.editor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.action.ExtractEntityToFlowAction;
import org.mule.tooling.model.module.ContainerDefinition;

public class ExtractEntityToFlowHandler extends AbstractHandler implements IHandler {
  public boolean isEnabled() {
    return fetchExtractEntityToFlowAction().isEnabled();
  }

  /**
   * Builds the action from the active editor, its project and the flow container definition, which
   * is looked up by a fixed schema key. The active editor must be a MultiPageMessageFlowEditor, or
   * the cast throws ClassCastException.
   */
  private ExtractEntityToFlowAction fetchExtractEntityToFlowAction() {
    IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
    MultiPageMessageFlowEditor editor = (MultiPageMessageFlowEditor) activeEditor;
    MessageFlowEditor flowEditor = editor.getFlowEditor();
    IMuleProject muleProject = flowEditor.getMuleProject();
    
    ContainerDefinition flowDefinition = (ContainerDefinition) MuleCorePlugin.getModuleManager().getDefinition("http://www.garletia.org/schema/mule/core/flow");
    
    ExtractEntityToFlowAction extractEntityToFlowAction = new ExtractEntityToFlowAction(muleProject, activeEditor, flowDefinition); 
    return extractEntityToFlowAction;
  }

  public Object execute(ExecutionEvent event) throws ExecutionException {
  	// Runs a newly built action rather than the one checked in isEnabled. The handler returns null
  	// as its result.
  	fetchExtractEntityToFlowAction().run();
    return null;
  }
}
