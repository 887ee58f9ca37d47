/*
 * Builds the quick fixes for a marker that reports a missing extension, offering one resolution
 * that searches update sites for it.
 */
package org.mule.tooling.ui.quickfix;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator;

public class MissingMuleExtensionQuickFix implements IMarkerResolutionGenerator {

	@Override
	public IMarkerResolution[] getResolutions(IMarker marker) {
		// Falls back to a generic phrase when the marker lacks the attribute, so the label still
		// reads as a sentence.
		String extensionName = marker.getAttribute("missing_extension_name", "the extension");
		IMarkerResolution[] resolutions = { new OpenInstallNewSoftwareMarkerResolution(extensionName) };
		return resolutions;
	}
}
