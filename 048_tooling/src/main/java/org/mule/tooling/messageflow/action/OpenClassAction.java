/*
 * Opens the Java type named by className in a Java editor, looking it up in the Mule project's
 * Java project. The name is supplied from outside through setClassName; while it is null or empty,
 * the action is disabled and run does nothing.
 */
package org.mule.tooling.messageflow.action;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.module.MessageFlowNodeAction;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.ui.MuleImages;

public class OpenClassAction extends MessageFlowNodeAction {
	private String className;

	public OpenClassAction(IMuleProject muleProject, MessageFlowNode node, IWorkbenchPart part) {
		super(muleProject, node, part);
	}

	@Override
	protected boolean calculateEnabled() {
		if (className != null && className.length() > 0) {
			return true;
		}
		return false;
	}

	@Override
	protected void init() {
		// super.init runs first, so the text, description and image set here replace any the base
		// class assigned.
		super.init();
		setText("Open Class");
		setDescription("Open a class in a Java editor.");
		setImageDescriptor(MuleImages.DESC_MULE_SMALL);
	}

	@Override
	public void run() {
		if(className !=null && className.length()>0){
			IJavaProject javaProject = getMuleProject().getJavaProject();
			try {
				// findType takes a fully qualified name; a null result means the project cannot
				// see that type, and run then ends without any message.
				IType type = javaProject.findType(className);
				if (type != null) {
					try {
						JavaUI.openInEditor(type);
					} catch (PartInitException e) {
						// Editor-opening failures and Java model lookup failures are reported
						// separately, each showing the exception's status in an error dialog on
						// the part's shell.
						ErrorDialog.openError(getWorkbenchPart().getSite().getShell(), "Error",
								"Unable to open editor for class.", e.getStatus());
					}
				}
			} catch (JavaModelException e) {
				ErrorDialog.openError(getWorkbenchPart().getSite().getShell(), "Error", "Unable to open class.",
						e.getStatus());
			}
		}
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
