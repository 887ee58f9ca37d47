/*
 * Workbench new-flow wizard: init resolves a project from the current selection, addPages hands
 * it, possibly null, to the single page, and performFinish creates and shows the flow file from
 * the page's values through UiUtils.
 */
package org.mule.tooling.ui.wizards;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.utils.UiUtils;

/**
 * Create a new Mule Configuration file
 */
public class NewMessageFlowWizard extends Wizard implements INewWizard {

	private MessageFlowGeneralPage general;
	/**
	 * Stays null when the selection yields no project or the lookup fails; the page then asks for
	 * one.
	 */
	private IMuleProject selected;

	public NewMessageFlowWizard() {
		super();
	}

	@Override
	public void addPages() {
		setWindowTitle("New Mule Flow");
		super.addPages();
		// Relies on init having run first so that selected holds the resolved project.
		general = new MessageFlowGeneralPage(selected);
		addPage(general);
	}

	/**
	 * Create the configuration and add it to the project
	 */
	@Override
	public boolean performFinish() {
		IMuleProject createIn = general.getMuleProject();
		// A null project leaves the wizard open by returning false.
		if (createIn != null) {
			try {
				UiUtils.createAndShowEmptyConfiguration(createIn, general.getMessageFlowFilename(), general.getMessageFlowName(), general.getMessageFlowDescription());
				return true;
			} catch (CoreException e) {
				// Shows the error and returns false so the wizard stays open and the user can
				// retry.
				MuleUIPlugin.openError(getShell(), e);
				return false;
			}
		}
		return false;
	}

	protected MuleConfiguration createConfiguration() {
		MuleConfiguration config = new MuleConfiguration();
		config.setName(general.getMessageFlowName());
		config.setDescription(general.getMessageFlowDescription());
		return config;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		try {
			selected = CoreUtils.getMuleProjectForSelection(selection);
		} catch (CoreException e) {
			MuleUIPlugin.openError(getShell(), e);
		}
	}

}
