/*
 * Quick-fix resolution whose label names the missing extension and whose action opens the p2
 * install wizard from the default provisioning UI.
 */
package org.mule.tooling.ui.quickfix;

import java.text.MessageFormat;

import org.eclipse.core.resources.IMarker;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.ui.IMarkerResolution;

final class OpenInstallNewSoftwareMarkerResolution implements IMarkerResolution {
	private static final String RESOLUTION_LABEL = "Search for {0} in the available update sites";

	private String extensionName;

	public OpenInstallNewSoftwareMarkerResolution(String extensionName) {
		this.extensionName = extensionName;
	}

	public void run(IMarker marker) {
		// All three arguments are null, so the wizard opens without preselected units or a
		// prepared operation.
		ProvisioningUI.getDefaultUI().openInstallWizard(null, null, null);
	}

	public String getLabel() {
		// Substitutes the name into {0}, e.g. "the extension" gives "Search for the extension in
		// the available update sites".
		return MessageFormat.format(RESOLUTION_LABEL, extensionName);
	}
}
