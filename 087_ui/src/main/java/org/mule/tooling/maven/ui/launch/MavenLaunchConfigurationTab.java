/*
 * Hands each tab lifecycle call (create, defaults, initialize, apply, dispose) to a single command
 * line part. Any property change the part reports makes the launch dialog re-evaluate itself.
 */
package org.mule.tooling.maven.ui.launch;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.maven.ui.MavenCommandLineLaunchConfigPart;

/**
 * The "Maven" tab of a Mule with Maven launch: the Maven command line part, each of its changes refreshing the
 * dialog.
 */
public class MavenLaunchConfigurationTab extends AbstractLaunchConfigurationTab {

	private final MavenCommandLineLaunchConfigPart part = new MavenCommandLineLaunchConfigPart();

	@Override
	public void createControl(Composite parent) {
		setControl(part.createControl(parent));
		// The listener is registered once the part's controls exist. Each change calls
		// updateLaunchConfigurationDialog, which refreshes the dialog's buttons and messages.
		part.setPropertyChangeListener(event -> updateLaunchConfigurationDialog());
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		part.setDefaults(configuration);
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		part.initializeFrom(configuration);
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		part.performApply(configuration);
	}

	@Override
	public String getName() {
		return "Maven";
	}

	@Override
	public void dispose() {
		// The part is released first; super.dispose then handles the tab's own resources.
		part.dispose();
		super.dispose();
	}
}
