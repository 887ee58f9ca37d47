// Stand-in for outside code: the proposals for an attribute's value in the XML editor.
package com.onpositive.commons.namespace.ide.ui.editors.xml.model;

import java.util.ArrayList;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public interface ITypeCompletionProvider {

	/**
	 * Adds to result the proposals for the value being typed: startString is the value's text before the
	 * caret, fullString the whole value, lengthCompletion the length of the value after the caret.
	 */
	void fillProposals(String attributeName, DomainEditingModelObject element, ITextViewer viewer, int offset, String startString,
			int lengthCompletion, ArrayList<ICompletionProposal> result, String fullString, boolean addBraces, String typeSpecialization);
}
