package org.mule.tooling.ui.contribution.debugger;

import org.eclipse.ui.IStartup;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;

/**
 * This is responsible for starting preemptively the debugger service
 */
public class DebuggerEarlyStartup implements IStartup {

	
	@Override
	public void earlyStartup() {
		// Called only to create the service early; the returned instance is discarded.
		MuleDebuggerService.getDefault();
	}
}
