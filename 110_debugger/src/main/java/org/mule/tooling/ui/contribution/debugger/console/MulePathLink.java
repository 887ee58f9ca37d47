/*
 * Console hyperlink that carries a project name and a flow path and, when clicked, takes the user
 * to the matching element in the flow editor. linkActivated looks up the editor and edit part,
 * opens the editor, switches to the flow page if needed, scrolls the element into view and selects
 * it. The work runs inside SilentRunner.run. Entering and leaving the link do nothing.
 */
package org.mule.tooling.ui.contribution.debugger.console;

import java.util.concurrent.Callable;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.console.IHyperlink;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.ui.contribution.debugger.utils.FlowEditorEntityEditPartPair;
import org.mule.tooling.ui.contribution.debugger.utils.MuleDebuggerUtils;
import org.mule.tooling.utils.SilentRunner;

public class MulePathLink implements IHyperlink{

	private String path;
	private String projectName;

	public MulePathLink(String projectName, String path) {
		this.projectName = projectName;
		this.path = path;
	}

	@Override
	public void linkEntered() {
	}

	@Override
	public void linkExited() {
	}

	@Override
	public void linkActivated() {
		SilentRunner.run(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				FlowEditorEntityEditPartPair pair = MuleDebuggerUtils.findEditPartAndFlowEditor(MulePathLink.this.projectName, MulePathLink.this.path, true);
				 
				MultiPageMessageFlowEditor multiPageFlowEditor = pair.getEditor();
				EntityEditPart<?> editPart = pair.getEditPart();
				
				// A null editor means the lookup found nothing, so clicking the link has no
				// visible effect.
				if(multiPageFlowEditor != null)
				{
					multiPageFlowEditor.openEditor();
					// The page is switched only when another page, such as a source view, is
					// showing, so a click on the flow page does not reload it.
					if(multiPageFlowEditor.getCurentPageIndex() != multiPageFlowEditor.getFlowEditorIndex()){
						multiPageFlowEditor.openFlowEditorPage();
					}
					
					multiPageFlowEditor.getFlowEditor().getViewer().reveal(editPart);
					
					// Selection uses the edit part from a second lookup called with false, while
					// reveal uses the part from the first lookup called with true.
					EntityEditPart<?> editPartFromPath = MuleDebuggerUtils.findEditPartAndFlowEditor(MulePathLink.this.projectName, MulePathLink.this.path, false).getEditPart();
					
					multiPageFlowEditor.getFlowEditor().setSelection(new StructuredSelection(editPartFromPath));
					
				}
				
				return null;
			}
		}, null);
	}
	
	
}
