/*
 * Wraps one JFace CompletionProposal built from the constructor's arguments and forwards each
 * ICompletionProposal call to it. The wrapped proposal does the text replacement and computes the
 * caret.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * A proposal of the Mule XML editor's content assist: replaces length characters at offset with
 * replacementString and leaves the caret cursorPosition characters into it.
 */
public class MuleCompletionProposal implements ICompletionProposal {

	/**
	 * Holds all of the proposal's state; it is set once in the constructor and never replaced.
	 */
	private final CompletionProposal proposal;

	public MuleCompletionProposal(String replacementString, int offset, int length, int cursorPosition, Image image, String displayString,
			IContextInformation contextInformation, String additionalProposalInfo) {
		this.proposal = new CompletionProposal(replacementString, offset, length, cursorPosition, image, displayString, contextInformation,
				additionalProposalInfo);
	}

	@Override
	public void apply(IDocument document) {
		// Writes replacementString over the length characters that start at offset in the given
		// document.
		proposal.apply(document);
	}

	@Override
	public Point getSelection(IDocument document) {
		// The caret lands at offset plus cursorPosition with nothing selected; for example, offset
		// 10 and cursorPosition 3 put it at 13.
		return proposal.getSelection(document);
	}

	@Override
	public String getAdditionalProposalInfo() {
		return proposal.getAdditionalProposalInfo();
	}

	@Override
	public String getDisplayString() {
		return proposal.getDisplayString();
	}

	@Override
	public Image getImage() {
		return proposal.getImage();
	}

	@Override
	public IContextInformation getContextInformation() {
		return proposal.getContextInformation();
	}
}
