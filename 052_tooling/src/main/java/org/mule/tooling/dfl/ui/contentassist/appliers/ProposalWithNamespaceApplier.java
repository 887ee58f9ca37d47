/*
 * Applies a completion proposal whose text may carry a namespace prefix before "#", and declares
 * that namespace in the document header when it is missing. apply strips any label marker via
 * ProposalWithLabelApplier, writes the text into the document, then runs a unit of work on the
 * Xtext resource. That work adds a namespace directive whose value comes from the model's QName.
 * The length the work returns moves the cursor, and any exception restores the original text.
 */
package org.mule.tooling.dfl.ui.contentassist.appliers;

import com.google.common.base.Optional;

import javax.xml.namespace.QName;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.ui.editor.contentassist.ConfigurableCompletionProposal;
import org.eclipse.xtext.ui.editor.contentassist.ConfigurableCompletionProposal.IReplacementTextApplier;
import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.NamespaceDirective;
import org.mule.tooling.dfl.ui.contentassist.MetaDataInfoHelper;
import org.mule.tooling.dfl.util.DFLModelHelper;

public class ProposalWithNamespaceApplier implements IReplacementTextApplier {

	private static final class NamespaceFixerWork implements IUnitOfWork<Integer, XtextResource> {

		private String proposal;
		private QName modelName;

		public NamespaceFixerWork(String proposal, QName modelName) {
			this.proposal = proposal;
			this.modelName = modelName;
		}

		@Override
		public Integer exec(XtextResource state) throws Exception {
			Optional<String> propNamespace = getProposalNamespace();
			if (propNamespace.isPresent()) {
				Document doc = (Document) state.getContents().get(0);
				if (notContainsNamespace(doc, propNamespace.get()))
					return addNamespace(doc, propNamespace.get());
			}
			return 0;
		}

		private Optional<String> getProposalNamespace() {
			// Text without "#" carries no namespace, so nothing is added and the shift is 0.
			if (proposal.indexOf("#") == -1) {
				return Optional.absent();
			}
			// A leading "*" or "@" selector character is dropped before taking the prefix, so
			// "@ns0#id" yields "ns0".
			String propWithoutSelectorChars = (proposal.startsWith("*") || proposal.startsWith("@")) ? proposal.substring(1) : proposal;
			String namespace = propWithoutSelectorChars.substring(0, propWithoutSelectorChars.indexOf("#"));
			return Optional.of(namespace);
		}

		/**
		 * Matching is by directive name only, so an existing prefix bound to another value still
		 * counts as present.
		 */
		private boolean notContainsNamespace(Document doc, String namespace) {
			for (NamespaceDirective namespaceDirective : DFLModelHelper.getNamespaceDirectives(doc))
				if (namespace.equals(namespaceDirective.getName()))
					return false;
			return true;
		}

		private int addNamespace(Document doc, String namespace) {
			String namespaceValue = MetaDataInfoHelper.getNamespace(modelName);
			NamespaceDirective nDirective = DFLFactory.eINSTANCE.createNamespaceDirective();
			nDirective.setName(namespace);
			nDirective.setValue(namespaceValue);
			doc.getBody().getHeader().getDirectives().add(nDirective);
			// Estimated added length is keyword, prefix and value plus 3. For prefix "ns0" and a
			// 20-character value that is 10 + 3 + 20 + 3 = 36.
			return "%namespace".length() + namespace.length() + namespaceValue.length() + 3;
		}
	}

	private QName modelName;

	public ProposalWithNamespaceApplier(QName name) {
		modelName = name;
	}

	@Override
	public void apply(IDocument document, ConfigurableCompletionProposal ccp) throws BadLocationException {
		String original = document.get();
		XtextDocument xtextDocument = (XtextDocument) document;
		try {
			// The marker is removed before the text is written and before the namespace is read
			// from it.
			String replacementStr = new ProposalWithLabelApplier().getActualReplacementString(ccp);
			ccp.setReplacementString(replacementStr);
			document.replace(ccp.getReplacementOffset(), ccp.getReplacementLength(), ccp.getReplacementString());
			// The cleaned replacement string, not the raw proposal, is what the prefix is taken
			// from.
			int namespaceOffset = xtextDocument.modify(new NamespaceFixerWork(ccp.getReplacementString(), modelName));
			// Here the proposal text is written before the directive is added, so only the cursor
			// is moved by the added length, not the replacement offset.
			ccp.setCursorPosition(ccp.getCursorPosition() + namespaceOffset);
			xtextDocument.getValidationJob().schedule();
		} catch (Exception e) {
			document.set(original);
		}

	}
}
