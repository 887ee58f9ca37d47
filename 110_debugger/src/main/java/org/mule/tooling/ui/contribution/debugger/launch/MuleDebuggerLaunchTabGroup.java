/*
 * Gives the Mule debugger launch dialog one tab, the remote-debugging settings tab, whatever the
 * launch mode.
 */
package org.mule.tooling.ui.contribution.debugger.launch;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class MuleDebuggerLaunchTabGroup extends AbstractLaunchConfigurationTabGroup {

    @Override
    public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
        ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] {new RemoteDebuggingLaunchConfigurationTab()};
        setTabs(tabs);
    }
}
