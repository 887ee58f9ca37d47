/*
 * A wizard page section that builds its SWT control under a parent composite, fills in defaults
 * and runs its finish work with a progress monitor.
 */
package org.mule.tooling.ui.wizards.extensible;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface WizardPagePartExtension {

	Control createControl(Composite parent);

	void initializeDefaults();
	void performFinish(IProgressMonitor monitor); 

}
