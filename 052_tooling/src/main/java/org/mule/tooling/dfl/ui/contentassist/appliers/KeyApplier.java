/*
 * Turns a key proposal into a key entry by appending a colon and a space to its replacement text,
 * so "name" becomes "name: ".
 */
package org.mule.tooling.dfl.ui.contentassist.appliers;

import org.eclipse.xtext.ui.editor.contentassist.ConfigurableCompletionProposal;
import org.eclipse.xtext.ui.editor.contentassist.ReplacementTextApplier;

public final class KeyApplier extends ReplacementTextApplier {

	@Override
	public String getActualReplacementString(ConfigurableCompletionProposal proposal) {
		String originalString = proposal.getReplacementString();
		return originalString + ": ";
	}

}
