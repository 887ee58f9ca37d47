/*
 * Stores the two display strings for a content-assist context hint and returns them as given,
 * leaving the image to subclasses.
 */
package org.mule.tooling.ui.modules.core.autocomplete.proposal;

import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;

public abstract class AbstractContextInformation implements IContextInformation {
	private final String fContextDisplayString;
	private final String fInformationDisplayString;

	/**
	 * Both strings are kept unchanged, null included.
	 */
	public AbstractContextInformation(String contextDisplayString, String informationDisplayString) {
		fContextDisplayString = contextDisplayString;
		fInformationDisplayString = informationDisplayString;
	}

	@Override
	public String getInformationDisplayString() {
		return fInformationDisplayString;
	}

	@Override
	public String getContextDisplayString() {
		return fContextDisplayString;
	}

	/**
	 * Each subclass supplies its own icon.
	 */
	@Override
	public abstract Image getImage();
}
