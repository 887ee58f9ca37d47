/*
 * Composes content-assist appliers. Each registered text applier rewrites the proposal's
 * replacement string in the order it was added, reading the previous result. One final applier
 * then writes the proposal into the document. When no final applier is set, a default one inserts
 * the rewritten string as is.
 */
package org.mule.tooling.dfl.ui.contentassist.appliers;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.xtext.ui.editor.contentassist.ConfigurableCompletionProposal;
import org.eclipse.xtext.ui.editor.contentassist.ConfigurableCompletionProposal.IReplacementTextApplier;
import org.eclipse.xtext.ui.editor.contentassist.ReplacementTextApplier;

public class ReplacementTextApplierChain implements IReplacementTextApplier {

	public static class DefaultReplacementTextApplier extends ReplacementTextApplier {

		@Override
		public String getActualReplacementString(ConfigurableCompletionProposal proposal) {
			return proposal.getReplacementString();
		}
	}

	private List<ReplacementTextApplier> replacements = new ArrayList<ReplacementTextApplier>();
	private Optional<IReplacementTextApplier> applier = Optional.absent();

	@Override
	public void apply(IDocument document, ConfigurableCompletionProposal proposal) throws BadLocationException {
		modifyProposalWithReplacements(proposal);

		// Falls back to a new default applier when setChainApplier was never called.
		IReplacementTextApplier textApplier = applier.or(new DefaultReplacementTextApplier());
		textApplier.apply(document, proposal);
	}

	private void modifyProposalWithReplacements(ConfigurableCompletionProposal proposal) {
		for (ReplacementTextApplier replacementTextApplier : replacements) {
			String modifiedReplacementString = replacementTextApplier.getActualReplacementString(proposal);
			proposal.setReplacementString(modifiedReplacementString);
		}
		// Set once all rewrites are done, so the cursor position is the final text's length, e.g.
		// 6 for "name: ".
		proposal.setCursorPosition(proposal.getReplacementString().length());
	}

	public void addReplacement(ReplacementTextApplier replacementTextApplier) {
		replacements.add(replacementTextApplier);
	}

	/**
	 * A later call replaces any earlier final applier.
	 */
	public void setChainApplier(IReplacementTextApplier replacementTextApplier) {
		this.applier = Optional.of(replacementTextApplier);
	}

}
