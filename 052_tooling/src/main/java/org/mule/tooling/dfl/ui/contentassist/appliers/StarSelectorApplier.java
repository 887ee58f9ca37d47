/*
 * Prefixes the proposal's replacement text with "*" for a star selector, so "item" becomes
 * "*item". ProposalWithNamespaceApplier skips that star when reading a namespace prefix.
 */
package org.mule.tooling.dfl.ui.contentassist.appliers;

import org.eclipse.xtext.ui.editor.contentassist.ConfigurableCompletionProposal;
import org.eclipse.xtext.ui.editor.contentassist.ReplacementTextApplier;

public final class StarSelectorApplier extends ReplacementTextApplier {

	@Override
	public String getActualReplacementString(ConfigurableCompletionProposal proposal) {
		String originalString = proposal.getReplacementString();
		return "*" + originalString;
	}

}
