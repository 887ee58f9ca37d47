/*
 * First JDT Java project page bound to the Mule page: going back copies the project name to it,
 * output goes to the BIN_DIR folder under the project name, and no module-info file is created.
 */
package org.mule.tooling.ui.wizards.newproject;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.ui.wizards.NewJavaProjectWizardPageOne;
import org.eclipse.jface.wizard.IWizardPage;
import org.mule.tooling.core.packageManager.BasePackageManager;

public class NewJavaWizardPageOne extends NewJavaProjectWizardPageOne {

	private IMuleNewProjectPage newMuleProjectPage;

	public NewJavaWizardPageOne(IMuleNewProjectPage newMuleProjectPage) {
		super();
		this.newMuleProjectPage = newMuleProjectPage;
	}

	@Override
	public IWizardPage getPreviousPage() {
		// Copies any name edited here back to the Mule page before it is shown again.
		this.newMuleProjectPage.update(null, "projectName", getProjectName());
		return this.newMuleProjectPage;
	}

	@Override
	public IPath getOutputLocation() {
		IPath outputLocationPath;
		outputLocationPath = new Path(getProjectName()).makeAbsolute();
        outputLocationPath = outputLocationPath.append(new Path(BasePackageManager.BIN_DIR));
		return outputLocationPath;
	}

	@Override
	public boolean getCreateModuleInfoFile() {
		return false;
	}
}
