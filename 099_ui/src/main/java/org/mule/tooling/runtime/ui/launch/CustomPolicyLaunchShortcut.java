/*
 * Launch shortcut that starts the custom runtime with the policy launch type.
 */
package org.mule.tooling.runtime.ui.launch;

public class CustomPolicyLaunchShortcut extends CustomMuleRuntimeLaunchShortcut {

	public CustomPolicyLaunchShortcut() {
		super("org.mule.tooling.runtime.mulePolicyLaunchType");
	}

}
