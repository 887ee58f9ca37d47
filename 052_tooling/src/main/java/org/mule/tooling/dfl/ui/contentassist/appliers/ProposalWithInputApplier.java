/*
 * Applies a completion proposal that needs a named input directive in the document header. apply
 * first runs a unit of work on the Xtext resource that adds the directive when no directive has
 * that name. The work returns an estimated length for the added directive text, and apply uses it
 * to shift where the proposal text is written and where the cursor goes. If the edit throws, the
 * document text captured at the start is put back.
 */
package org.mule.tooling.dfl.ui.contentassist.appliers;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.ui.editor.contentassist.ConfigurableCompletionProposal;
import org.eclipse.xtext.ui.editor.contentassist.ConfigurableCompletionProposal.IReplacementTextApplier;
import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.InputDirective;
import org.mule.tooling.dfl.ui.module.DWLUIModule;
import org.mule.tooling.dfl.util.DFLModelHelper;

public class ProposalWithInputApplier implements IReplacementTextApplier {

	private static final class InputFixerWork implements IUnitOfWork<Integer, XtextResource> {

		private String inputName;

		public InputFixerWork(String inputName) {
			this.inputName = inputName;
		}

		@Override
		public Integer exec(XtextResource state) throws Exception {
			// A blank name adds nothing, so the shift is 0.
			if (StringUtils.isBlank(inputName)) {
				return 0;
			}
			Document doc = (Document) state.getContents().get(0);
			if (notContainsInput(doc))
				return addInput(doc);
			return 0;
		}

		private boolean notContainsInput(Document doc) {
			for (InputDirective inputDirective : DFLModelHelper.getInputDirectives(doc))
				if (inputName.equals(inputDirective.getName()))
					return false;
			return true;
		}

		private int addInput(Document doc) {
			InputDirective input = DFLFactory.eINSTANCE.createInputDirective();
			input.setName(inputName);
			DWLUIModule dwluiModule = new DWLUIModule();
			// The directive takes the first mime type the UI module lists.
			String mimeType = dwluiModule.getMimeTypes().get(0);
			input.setMimeType(mimeType);
			doc.getBody().getHeader().getDirectives().add(input);
			// Estimated added length is keyword, mime type and name plus 3. For name "payload" and
			// a 16-character mime type that is 6 + 16 + 7 + 3 = 32.
			return "%input".length() + mimeType.length() + inputName.length() + 3;
		}
	}

	private String inputName;

	public ProposalWithInputApplier(String name) {
		inputName = name;
	}

	@Override
	public void apply(IDocument document, ConfigurableCompletionProposal p) throws BadLocationException {
		String original = document.get();
		XtextDocument xtextDocument = (XtextDocument) document;
		try {
			int inputOffset = xtextDocument.modify(new InputFixerWork(inputName));
			int replacementOffset = p.getReplacementOffset();
			String replacementString = p.getReplacementString();
			// The proposal's offset was taken before the directive went in, so both the
			// replacement and the cursor are shifted by the added length.
			xtextDocument.replace(replacementOffset + inputOffset, p.getReplacementLength(), replacementString);
			p.setCursorPosition(replacementOffset + inputOffset + replacementString.length());
			xtextDocument.getValidationJob().schedule();
		} catch (Exception e) {
			// Any failure in the edit restores the whole text captured before it.
			document.set(original);
		}
	}
}
