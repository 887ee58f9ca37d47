/*
 * Strips a label marker from the proposal text. If "%TAG_LABEL%" occurs, only the part before its
 * first occurrence is kept, so "a%TAG_LABEL%b" becomes "a".
 */
package org.mule.tooling.dfl.ui.contentassist.appliers;

import org.eclipse.xtext.ui.editor.contentassist.ConfigurableCompletionProposal;
import org.eclipse.xtext.ui.editor.contentassist.ReplacementTextApplier;

public class ProposalWithLabelApplier extends ReplacementTextApplier {

	@Override
	public String getActualReplacementString(ConfigurableCompletionProposal proposal) {
		String originalString = proposal.getReplacementString();
		if (originalString.contains("%TAG_LABEL%")) {
			String[] split = originalString.split("%TAG_LABEL%");
			return split[0];
		}
		return originalString;
	}

}
