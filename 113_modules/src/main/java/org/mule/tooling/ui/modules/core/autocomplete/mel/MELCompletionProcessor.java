/*
 * Provides MEL autocompletion both to JFace content assist on text viewers and to field assist on
 * plain text fields. Both entry points go through doComputeCompletionProposals. It takes the
 * identifier fragment just before the cursor and builds a replacement region over that fragment.
 * It also builds a parse range from the start of the cursor's partition up to the fragment, then
 * passes all of this to a new MELAnalyzer. getProposals wraps the raw string in a Document and
 * turns each result into a ContentProposal that leaves out the part already typed. Any failure
 * while analysing is logged and gives an empty proposal array.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.ScriptAnalyzer;
import org.mule.tooling.ui.modules.core.autocomplete.proposal.AbstractCompletionProposal;
import org.mule.tooling.ui.modules.core.autocomplete.proposal.MethodCompletionProposal;

public class MELCompletionProcessor implements IContentAssistProcessor, IContentProposalProvider {

	/**
	 * Returned by computeContextInformation, because this processor offers completion proposals
	 * only and no context information.
	 */
	private final IContextInformation[] NO_CONTEXTS = {};

	/**
	 * Typing either of these characters opens the proposal list automatically.
	 */
	public static final char[] PROPOSAL_ACTIVATION_CHARS = { '.' , ','};

	private ICompletionProposal[] NO_COMPLETIONS = new ICompletionProposal[0];

	/**
	 * Held as a reference and passed unchanged to each new MELAnalyzer.
	 */
	private IObjectRef<EvaluatorExtensionConfiguration> configurationRef;


	public MELCompletionProcessor(IObjectRef<EvaluatorExtensionConfiguration> configurationRef)
	{
		this.configurationRef = configurationRef;
	}

	@Override
	public IContentProposal[] getProposals(String contents, int position) {
		Document document = new Document(contents);
		ICompletionProposal[] completionProposals = doComputeCompletionProposals(position, document);
		// The same fragment doComputeCompletionProposals found, used here to trim each proposal's
		// text.
		String lastWord = lastWord(document, position);
		ArrayList<IContentProposal> proposals = new ArrayList<>();
		for (ICompletionProposal completion : completionProposals) {
			String content = "";
			// Proposal types that expose a replacement string supply the text to insert; for any
			// other type the display string is used instead.
			if(completion instanceof AbstractCompletionProposal)
				content = ((AbstractCompletionProposal) completion).getReplacementString();
			else if(completion instanceof MethodCompletionProposal)
				content = ((MethodCompletionProposal) completion).getReplacementString();
			else
				content = completion.getDisplayString();

			// Only the untyped remainder is kept, so the fragment is not inserted twice: with
			// lastWord "pay" and replacement "payload" the content becomes "load".
			if (content.startsWith(lastWord)) {
				content = content.substring(lastWord.length());
			}

			// The trimmed text becomes the content, the display string the label, and the
			// additional info the description.
			proposals.add(new ContentProposal(content, completion.getDisplayString(), completion.getAdditionalProposalInfo()));

		}
		return proposals.toArray(new IContentProposal[proposals.size()]);
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		IDocument document = viewer.getDocument();
		return doComputeCompletionProposals(offset, document);
	}

	private ICompletionProposal[] doComputeCompletionProposals(int offset, IDocument document) {
		try {
			String lastWord = lastWord(document, offset);
			
			// Covers the typed fragment so that choosing a proposal replaces it: at offset 10 with
			// lastWord "pay" the region is (7, 3).
			Region replacementRegion = new Region(offset - lastWord.length(), lastWord.length());
			ScriptAnalyzer scriptAnalyzer = new MELAnalyzer(configurationRef);
			// Only the text before the fragment is parsed, so the analyzer sees the context (for
			// example "message.") and not the partial word.
			Region parseRange = getParseRange(document, offset, lastWord);
			List<ICompletionProposal> analyzeResult = scriptAnalyzer.analyze(document, parseRange, replacementRegion, lastWord);
			return analyzeResult.toArray(new ICompletionProposal[analyzeResult.size()]);
		} catch (Exception e) {
			MuleCorePlugin.logError("Error While Building AutoComplete",e);
			return NO_COMPLETIONS;
		}
	}

	/*
	 * Returns the region from the start of the partition at the cursor up to the beginning of the last word.
	 */
	protected Region getParseRange(IDocument document, int offset, String lastWord) throws BadLocationException {
		ITypedRegion partition = document.getPartition(offset);
		// With a partition starting at 2, offset 10 and lastWord "pay", the length is 10 - 3 - 2 =
		// 5, so the range is (2, 5).
		int lengthToAnalyze = offset - lastWord.length() - partition.getOffset();
		Region parseRange = new Region(partition.getOffset(), lengthToAnalyze);
		return parseRange;
	}

	/**
	 * Walks backwards from the character before offset and prepends each Java identifier
	 * character, stopping at the first other character or at the document start. In "message.pay|"
	 * it yields "pay", right after a '.' it yields "", and at offset 0 it yields "".
	 */
	private String lastWord(IDocument doc, int offset) {
		StringBuilder result = new StringBuilder();
		try {
			for (int n = offset - 1; n >= 0; n--) {
				char c = doc.getChar(n);
				if (!Character.isJavaIdentifierPart(c)) {
					return result.toString();
				}
				result.insert(0, c);
			}
		} catch (BadLocationException e) {
			MuleCorePlugin.logWarning("Autocompletion: Unable to get last word",e);
		}
		return result.toString();
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return NO_CONTEXTS;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		return PROPOSAL_ACTIVATION_CHARS;
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		// Null means no characters open context information automatically.
		return null;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		// No validator, which matches the empty context information above.
		return null;
	}

	@Override
	public String getErrorMessage() {
		return "no autocomplete information";
	}
	
}
