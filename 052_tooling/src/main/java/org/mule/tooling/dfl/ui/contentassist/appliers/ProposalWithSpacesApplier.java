/*
 * Widens a proposal starting with "[" to also replace the character before it. Offset 10, length 2
 * becomes offset 9, length 3, and the text stays unchanged.
 */
package org.mule.tooling.dfl.ui.contentassist.appliers;

import org.eclipse.xtext.ui.editor.contentassist.ConfigurableCompletionProposal;
import org.eclipse.xtext.ui.editor.contentassist.ReplacementTextApplier;

public class ProposalWithSpacesApplier extends ReplacementTextApplier {

	@Override
	public String getActualReplacementString(ConfigurableCompletionProposal proposal) {
		String replacementString = proposal.getReplacementString();
		if (replacementString.startsWith("[")) {
			proposal.setReplacementOffset(proposal.getReplacementOffset() - 1);
			proposal.setReplacementLength(proposal.getReplacementLength() + 1);
		}

		return replacementString;
	}

}
