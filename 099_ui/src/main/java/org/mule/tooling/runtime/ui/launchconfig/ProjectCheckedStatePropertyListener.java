/*
 * Relays checkbox changes in a project list to the policy variables component after the base
 * listener has handled them.
 */
package org.mule.tooling.runtime.ui.launchconfig;

import org.eclipse.jface.viewers.CheckStateChangedEvent;

public class ProjectCheckedStatePropertyListener extends CheckedStatePropertyListener {

	private PolicyVariablesInputComponent policyVariables;

	public ProjectCheckedStatePropertyListener(PolicyVariablesInputComponent policyVariables) {
		this.policyVariables = policyVariables;
	}

	@Override
	public void checkStateChanged(CheckStateChangedEvent event) {
		super.checkStateChanged(event);
		// Checked calls newProjectChecked, unchecked calls projectUnchecked.
		if (event.getChecked()) {
			this.policyVariables.newProjectChecked();
		} else {
			this.policyVariables.projectUnchecked();
		}
	}

}
