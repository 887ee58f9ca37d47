// Stand-in for outside code: what the XML editor knows of one kind of element (its name, attributes,
// allowed children and checks). The editor's content assist, hyperlinks and validating visitor work
// through it.
package com.onpositive.commons.namespace.ide.ui.editors.xml.model;

import java.util.HashSet;
import java.util.LinkedHashMap;

import org.eclipse.swt.graphics.Image;

import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

public interface ElementModel {

	/** A check of an element's inner text, with the name of the tag it is written in (may be null). */
	class InnerTextValidator {
		private final ITypeValidator validator;
		private final String tagName;

		public InnerTextValidator(ITypeValidator validator, String tagName) {
			this.validator = validator;
			this.tagName = tagName;
		}

		public ITypeValidator getValidator() {
			return validator;
		}

		public String getTagName() {
			return tagName;
		}
	}

	/** "prefix:local" as it is proposed, or the bare name. */
	String getName();

	String getShortName();

	String getPrefix();

	/** The namespace URI of the element. */
	String getUrl();

	String getDescription();

	Image getIconImage();

	/** The attributes the element takes, or null. */
	HashSet<AttributeModel> getAllProperties();

	boolean isAllowedChild(ElementModel child);

	boolean isAllowedCompletionChild(ElementModel child);

	boolean mayHaveChilds();

	boolean isAbstract();

	/** Whether the element counts as one entity in the numbering the problems carry. */
	boolean shouldIncNumber();

	/** Whether children that resolve to no model are left unreported. */
	boolean skipUnknownChildren();

	InnerTextValidator getTextValidator();

	String getCompletionProposalDocName();

	boolean isShownInXML();

	/** Whether this element's problems are shown on its parent's tag. */
	default boolean reportOnParent() {
		return false;
	}

	void validate(DomainEditingModelObject node, LinkedHashMap<IDocumentElementNode, ElementModel> childMap, IProblemReporter reporter, int number);

	void validateChildren(DomainEditingModelObject node, LinkedHashMap<IDocumentElementNode, ElementModel> childMap, IProblemReporter reporter, int number);
}
