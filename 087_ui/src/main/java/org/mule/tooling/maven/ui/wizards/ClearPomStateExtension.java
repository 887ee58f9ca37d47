package org.mule.tooling.maven.ui.wizards;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.utils.MavenUtils;
import org.mule.tooling.ui.wizards.extensible.WizardContext;
import org.mule.tooling.ui.wizards.extensible.WizardPagePartExtension;

/**
 * Wizard part with nothing visible. Its only work happens at finish.
 */
public class ClearPomStateExtension implements WizardPagePartExtension {

	/**
	 * Filled from the wizard context or the setter. It must be set before performFinish runs.
	 */
	@WizardContext
	private IMuleProject muleProject;
	
	public void setMuleProject(IMuleProject muleProject) {
		this.muleProject = muleProject;
	}

	public Control createControl(Composite parent) {
		// A hidden separator gives the wizard a control to lay out without showing anything.
		Label invisibleSeparator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);		 
		invisibleSeparator.setVisible(false);
		return invisibleSeparator;
	}

	public void initializeDefaults() {
		//do nothing
	}

	public void performFinish(IProgressMonitor monitor) {
		//notify the decorator of the current pom.xml so its pom state is reset,
		//only when maven support is enabled
		if(MavenUtils.isMavenBased(muleProject)){
			MavenMuleProjectDecorator decorate = MavenMuleProjectDecorator.decorate(muleProject);
			if(decorate.isMavenSupportEnabled()){
				// the next decorate reads the project's pom.xml again
				MavenMuleProjectDecorator.removeProject(muleProject);
			}
		}
	
	}


}
