/*
 * Runnable that opens an informational dialog warning that the embedded Enterprise runtime is for
 * testing and stops after the hours held by the given check thread. It opens an SWT dialog, so it
 * must run on the UI thread.
 */
package org.mule.tooling.runtime.launch;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

class RuntimeCheckTimeoutDialog implements Runnable {
	final MuleRuntimeLaunchDelegate.RuntimeCheckThread runtimeCheckThread;

	RuntimeCheckTimeoutDialog(MuleRuntimeLaunchDelegate.RuntimeCheckThread runtimeCheckThread) {
		this.runtimeCheckThread = runtimeCheckThread;
	}

	@Override
	public void run() {
		// hours is read only when the dialog opens.
		MessageDialog.openInformation(Display.getDefault().getActiveShell(), 
						"Mule EE Runtime timeout",
						"You are running an Enterprise version of Mule.\n"
								+ "The Mule runtime embedded in Studio is meant for testing your applications, not for production environments; it will run for a maximum of "+runtimeCheckThread.hours+" hs.\n"
								+ "After that you would need to restart the server to start over.");
	}
}
