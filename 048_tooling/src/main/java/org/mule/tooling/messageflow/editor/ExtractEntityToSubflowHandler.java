/*
 * Command handler that extracts content from the active message flow editor into a new sub-flow.
 * It reuses ExtractEntityToFlowAction, and the sub-flow container definition passed to that action
 * is what sets it apart from the flow handler. Each call builds a fresh action, so enablement and
 * execution share no state.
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

public class ExtractEntityToSubflowHandler extends AbstractHandler implements IHandler {
	  public boolean isEnabled() {
	    return fetchExtractEntityToSubflowAction().isEnabled();
	  }

	  /**
	   * Takes the project from the active editor's flow editor. The cast requires a
	   * MultiPageMessageFlowEditor; any other active editor throws ClassCastException.
	   */
	  private ExtractEntityToFlowAction fetchExtractEntityToSubflowAction() {
	    IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	    MultiPageMessageFlowEditor editor = (MultiPageMessageFlowEditor) activeEditor;
	    MessageFlowEditor flowEditor = editor.getFlowEditor();
	    IMuleProject muleProject = flowEditor.getMuleProject();
	    
	    ContainerDefinition subflowDefinition = (ContainerDefinition) MuleCorePlugin.getModuleManager().getDefinition("http://www.garletia.org/schema/mule/core/sub-flow");
	    
	    ExtractEntityToFlowAction extractEntityToFlowAction = new ExtractEntityToFlowAction(muleProject, activeEditor, subflowDefinition); 
	    return extractEntityToFlowAction;
	  }

	  public Object execute(ExecutionEvent event) throws ExecutionException {
	  	// Runs a fresh action built at execution time and returns null.
	  	fetchExtractEntityToSubflowAction().run();
	    return null;
	  }
	}
