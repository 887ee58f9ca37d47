package org.mule.tooling.platform.component;

import org.eclipse.ui.IStartup;

/**
 * Starts every platform component when the workbench runs its early-startup hook.
 */
public class PlatformComponentStarter implements IStartup {

	@Override
	public void earlyStartup() {
		PlatformComponentManager.getInstance().start();
	}

}
