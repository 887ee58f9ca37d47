// Stand-in for outside code: the links from an attribute's value in the XML editor.
package com.onpositive.commons.namespace.ide.ui.editors.xml.model;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlink;

public interface ITypeHyperlinkProvider {

	/** The links for the value under the caret, or null. */
	IHyperlink[] calculateHyperlinks(String attributeName, DomainEditingModelObject element, ITextViewer viewer, int offset, String startString,
			int lengthCompletion, String fullString, String typeSpecialization);
}
