// Stand-in for outside code: the XML editor's content assist. It reads the document into the editor's
// model and, at the caret, proposes: in an attribute value, what the attribute's completion provider
// and the subclass's custom proposals give; in a start tag, the element model's attributes not yet
// written; elsewhere, the elements (from resolveAll, given by the subclass) that the enclosing
// element's model allows, declaring their namespace on the top element when it is missing.
package com.onpositive.ide.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.AttributeModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ElementModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ITypeCompletionProvider;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentAttributeNode;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

public abstract class CustomContentAssistProcessor implements IContentAssistProcessor {

	/** Every element model the editor knows. */
	protected abstract ArrayList<ElementModel> resolveAll();

	/** The model of the element localName in namespace, written under parent (null at the top). */
	protected abstract ElementModel resolve(String localName, String namespace, boolean isGlobal, IDocumentElementNode parent);

	/** Further proposals for an attribute value. */
	protected void addCustomProposals(ITextViewer viewer, ArrayList<ICompletionProposal> result, int offset, DomainEditingModelObject element,
			String startString, int lengthCompletion, String fullString) {
	}

	/** "uri location " of the namespace written as "prefix/uri", for xsi:schemaLocation; null if unknown. */
	public String getNamespaceLocationString(String namespace) {
		return null;
	}

	/** The prefixes this document writes in place of the usual ones (usual prefix to written prefix). */
	protected Map<String, String> renamedPrefixes() {
		return Collections.emptyMap();
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		IDocument document = viewer.getDocument();
		DomainEditingModel model = new DomainEditingModel(document, false);
		model.reload();
		String text = document.get();
		ArrayList<ICompletionProposal> result = new ArrayList<>();
		DomainEditingModelObject root = model.getRoot();
		DomainEditingModelObject element = root == null ? null : root.findElement(offset);
		if (element != null && element.isInStartTag(offset) && offset > element.getOffset() + element.getXMLTagName().length() + 1) {
			IDocumentAttributeNode attribute = attributeValueAt(element, offset);
			if (attribute != null) {
				valueProposals(viewer, result, offset, element, attribute);
			} else {
				attributeProposals(result, offset, text, element);
			}
		} else {
			DomainEditingModelObject parent = element;
			if (element != null && element.isInStartTag(offset)) {
				// the tag name being typed: propose the elements its parent allows
				parent = (DomainEditingModelObject) element.getParentNode();
			}
			elementProposals(result, offset, text, root, parent);
		}
		return result.toArray(new ICompletionProposal[result.size()]);
	}

	private static IDocumentAttributeNode attributeValueAt(DomainEditingModelObject element, int offset) {
		for (IDocumentAttributeNode a : element.getNodeAttributes()) {
			if (a.getValueOffset() > a.getNameOffset() + a.getNameLength() && offset >= a.getValueOffset()
					&& offset <= a.getValueOffset() + a.getValueLength()) {
				return a;
			}
		}
		return null;
	}

	private ElementModel modelOf(DomainEditingModelObject element) {
		return element == null ? null : resolve(element.getLocalName(), element.getNamespace(), element.isGlobal(), element.getParentNode());
	}

	private void valueProposals(ITextViewer viewer, ArrayList<ICompletionProposal> result, int offset, DomainEditingModelObject element,
			IDocumentAttributeNode attribute) {
		String value = attribute.getAttributeValue();
		int inValue = Math.min(value.length(), offset - attribute.getValueOffset());
		String startString = value.substring(0, inValue);
		int lengthCompletion = attribute.getValueLength() - inValue;
		ElementModel elementModel = modelOf(element);
		AttributeModel attributeModel = elementModel == null ? null : CustomizableHyperlinkDetector.findAttribute(elementModel, attribute.getAttributeName());
		if (attributeModel != null) {
			ITypeCompletionProvider provider = attributeModel.getCompletionProvider(attributeModel.getType());
			if (provider != null) {
				provider.fillProposals(attribute.getAttributeName(), element, viewer, offset, startString, lengthCompletion, result, value, false,
						attributeModel.getTypeSpecialization());
			}
		}
		addCustomProposals(viewer, result, offset, element, startString, lengthCompletion, value);
	}

	private void attributeProposals(ArrayList<ICompletionProposal> result, int offset, String text, DomainEditingModelObject element) {
		ElementModel elementModel = modelOf(element);
		if (elementModel == null || elementModel.getAllProperties() == null) {
			return;
		}
		String typed = wordBefore(text, offset);
		List<AttributeModel> properties = new ArrayList<>(elementModel.getAllProperties());
		properties.sort((a, b) -> b.priority() != a.priority() ? Integer.compare(b.priority(), a.priority()) : a.getName().compareTo(b.getName()));
		for (AttributeModel property : properties) {
			String name = property.getName();
			if (element.getDocumentAttribute(name) != null || !name.startsWith(typed)) {
				continue;
			}
			String label = property.isRequired() && property.isAppearsAsRequired() ? name + " (required)" : name;
			result.add(new CompletionProposal(name + "=\"\"", offset - typed.length(), typed.length(), name.length() + 2, property.getIcon(), label,
					null, property.getDescription()));
		}
	}

	private void elementProposals(ArrayList<ICompletionProposal> result, int offset, String text, DomainEditingModelObject root,
			DomainEditingModelObject parent) {
		ElementModel parentModel = modelOf(parent);
		if (parent != null && parentModel == null) {
			return;
		}
		String typed = wordBefore(text, offset);
		boolean afterLt = offset - typed.length() > 0 && text.charAt(offset - typed.length() - 1) == '<';
		Map<String, String> renamed = renamedPrefixes();
		HashSet<String> seen = new HashSet<>();
		List<ElementModel> candidates = new ArrayList<>(resolveAll());
		if (parentModel != null && parentModel.getAllProperties() != null) {
			for (AttributeModel property : parentModel.getAllProperties()) {
				if (property.isComplex()) {
					candidates.add(property.asElement(parentModel));
				}
			}
		}
		for (ElementModel candidate : candidates) {
			if (candidate == null || candidate.isAbstract() || !candidate.isShownInXML()) {
				continue;
			}
			if (parentModel != null && !parentModel.isAllowedCompletionChild(candidate)) {
				continue;
			}
			String prefix = candidate.getPrefix();
			if (prefix != null && renamed != null && renamed.containsKey(prefix)) {
				prefix = renamed.get(prefix);
			}
			boolean prefixed = prefix != null && !prefix.isEmpty() && !prefix.equals("core");
			String tag = prefixed ? prefix + ":" + candidate.getShortName() : candidate.getShortName();
			if (!tag.startsWith(typed) && !candidate.getShortName().startsWith(typed) || !seen.add(tag)) {
				continue;
			}
			String body = (afterLt ? "" : "<") + tag + "></" + tag + ">";
			int cursor = body.indexOf('>') + 1;
			String declaration = null;
			String location = null;
			if (prefixed && root != null && candidate.getUrl() != null && !candidate.getUrl().isEmpty() && root.resolveNamespace(prefix) == null) {
				declaration = " xmlns:" + prefix + "=\"" + candidate.getUrl() + "\"";
				location = getNamespaceLocationString(prefix + "/" + candidate.getUrl());
			}
			result.add(new ElementProposal(candidate.getName(), candidate.getIconImage(), candidate.getDescription(), body, offset - typed.length(),
					typed.length(), cursor, root, declaration, location));
		}
	}

	private static String wordBefore(String text, int offset) {
		int i = Math.min(offset, text.length());
		while (i > 0 && isNameChar(text.charAt(i - 1))) {
			i--;
		}
		return text.substring(i, Math.min(offset, text.length()));
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == ':' || c == '-' || c == '_' || c == '.';
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		return new char[] { '<', '"', ' ' };
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	/** Inserts an element and, when its prefix is not declared yet, declares it on the top element. */
	private static final class ElementProposal implements ICompletionProposal {
		private final String label;
		private final Image image;
		private final String description;
		private final String body;
		private final int offset;
		private final int length;
		private final int cursor;
		private final DomainEditingModelObject root;
		private final String declaration;
		private final String location;
		private int shift;

		ElementProposal(String label, Image image, String description, String body, int offset, int length, int cursor,
				DomainEditingModelObject root, String declaration, String location) {
			this.label = label;
			this.image = image;
			this.description = description;
			this.body = body;
			this.offset = offset;
			this.length = length;
			this.cursor = cursor;
			this.root = root;
			this.declaration = declaration;
			this.location = location;
		}

		@Override
		public void apply(IDocument document) {
			try {
				document.replace(offset, length, body);
				shift = 0;
				if (declaration != null) {
					// the top element's start tag comes before the caret: edit it after the body
					IDocumentAttributeNode schemaLocation = root.getDocumentAttribute("xsi:schemaLocation");
					if (location != null && schemaLocation != null) {
						int at = schemaLocation.getValueOffset() + schemaLocation.getValueLength();
						String add = (schemaLocation.getValueLength() > 0 ? " " : "") + location.trim();
						document.replace(at, 0, add);
						shift += add.length();
					}
					int tagEnd = root.getOffset() + 1 + root.getXMLTagName().length();
					document.replace(tagEnd, 0, declaration);
					shift += declaration.length();
				}
			} catch (BadLocationException e) {
				// the document changed under the proposal: nothing is inserted
			}
		}

		@Override
		public Point getSelection(IDocument document) {
			return new Point(offset + shift + cursor, 0);
		}

		@Override
		public String getAdditionalProposalInfo() {
			return description;
		}

		@Override
		public String getDisplayString() {
			return label;
		}

		@Override
		public Image getImage() {
			return image;
		}

		@Override
		public IContextInformation getContextInformation() {
			return null;
		}
	}
}
