/*
 * Content-assist processor that offers script-block starters. computeCompletionProposals reads the
 * word before the caret with lastWord and builds a region covering that word, so a chosen proposal
 * replaces what was typed. It offers "#[]" and four named blocks when the word is empty or a
 * prefix of "#[]", and a payload block when the word is a prefix of "payload". Typing '#' opens
 * the list automatically, and context information is not supported.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.ui.modules.core.autocomplete.proposal.ProposalFactory;

public class DefaultCompletionProcessor implements IContentAssistProcessor {

	public static final String ATTRIBUTES = "#[attributes]";
	public static final String EMPTY = "#[]";
	public static final String MESSAGE = "#[message]";
	public static final String PAYLOAD = "#[payload]";
	public static final String VARS = "#[vars]";

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		final List<ICompletionProposal> response = new ArrayList<>();
		String lastWord = lastWord(viewer.getDocument(), offset);

		// The region starts where the word starts and spans its length; with the caret at 10 after
		// "pay" the region is offset 7, length 3.
		Region replacementRegion = new Region(offset - lastWord.length(),  lastWord.length());

		// lastWord holds only identifier characters and '#', so besides the empty word only "#"
		// can be a prefix of "#[]".
		if (lastWord.isEmpty() || EMPTY.startsWith(lastWord)) {
			// The extra argument is the length minus one, 2 for "#[]", the index of the closing
			// bracket.
			response.add(ProposalFactory.createFieldProposal(EMPTY, EMPTY, "script block", replacementRegion, EMPTY.length() - 1));
			response.add(ProposalFactory.createFieldProposal(ATTRIBUTES, ATTRIBUTES, "attributes script block", replacementRegion, ATTRIBUTES.length() - 1));
			response.add(ProposalFactory.createFieldProposal(MESSAGE, MESSAGE, "message script block", replacementRegion, MESSAGE.length() - 1));
			response.add(ProposalFactory.createFieldProposal(PAYLOAD, PAYLOAD, "payload script block", replacementRegion, PAYLOAD.length() - 1));
			response.add(ProposalFactory.createFieldProposal(VARS, VARS, "vars script block", replacementRegion, VARS.length() - 1));
		}

		// Skipped for an empty word, which already got a payload block above, and "payload" never
		// starts with "#", so the two branches never both add a payload proposal.
		if (!lastWord.isEmpty() && "payload".startsWith(lastWord)) {
			response.add(ProposalFactory.createFieldProposal(PAYLOAD, PAYLOAD, "payload script block", replacementRegion));
		}

		return response.toArray(new ICompletionProposal[response.size()]);
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		// Typing '#' starts completion without an explicit request.
		return "#".toCharArray();
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return "no autocompletion information.";
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	/**
	 * Walks backwards from the character before the caret and prepends each identifier character
	 * or '#' until it meets any other character or the start of the document; for "x #pay" with
	 * the caret at 6 it returns "#pay". If the document rejects an offset, it logs a warning and
	 * returns what it has collected so far.
	 */
	private String lastWord(IDocument doc, int offset) {
		StringBuilder result = new StringBuilder();
		try {
			for (int n = offset - 1; n >= 0; n--) {
				char c = doc.getChar(n);
				if (!Character.isJavaIdentifierPart(c) && '#' != c) {
					return result.toString();
				}
				result.insert(0, c);
			}
		} catch (BadLocationException e) {
			MuleCorePlugin.logWarning("Autocompletion: Unable to get last word", e);
		}
		return result.toString();
	}
}
