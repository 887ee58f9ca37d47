// Stand-in for outside code: the XML editor's hyperlink detector. It reads the document into the
// editor's model, finds the attribute value under the caret, resolves the element's model (given by
// the subclass) and asks that attribute's hyperlink provider for the links.
package com.onpositive.ide.ui;

import java.util.HashSet;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.AttributeModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ElementModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ITypeHyperlinkProvider;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentAttributeNode;

public abstract class CustomizableHyperlinkDetector extends AbstractHyperlinkDetector {

	/** The model of the element localName in namespaceURI, or null. */
	protected abstract ElementModel resolveElement(String localName, String namespaceURI, boolean isGlobal);

	@Override
	public IHyperlink[] detectHyperlinks(ITextViewer viewer, IRegion region, boolean canShowMultipleHyperlinks) {
		if (viewer == null || viewer.getDocument() == null || region == null) {
			return null;
		}
		int offset = region.getOffset();
		DomainEditingModel model = new DomainEditingModel(viewer.getDocument(), false);
		model.reload();
		DomainEditingModelObject root = model.getRoot();
		DomainEditingModelObject element = root == null ? null : root.findElement(offset);
		if (element == null || !element.isInStartTag(offset)) {
			return null;
		}
		IDocumentAttributeNode attribute = null;
		for (IDocumentAttributeNode a : element.getNodeAttributes()) {
			if (offset >= a.getValueOffset() && offset <= a.getValueOffset() + a.getValueLength()) {
				attribute = a;
			}
		}
		if (attribute == null) {
			return null;
		}
		ElementModel elementModel = resolveElement(element.getLocalName(), element.getNamespace(), element.isGlobal());
		if (elementModel == null) {
			return null;
		}
		AttributeModel attributeModel = findAttribute(elementModel, attribute.getAttributeName());
		ITypeHyperlinkProvider provider = attributeModel == null ? null : attributeModel.getHyperlinkProvider();
		if (provider == null) {
			return null;
		}
		String value = attribute.getAttributeValue();
		String before = value.substring(0, Math.min(value.length(), offset - attribute.getValueOffset()));
		IHyperlink[] links = provider.calculateHyperlinks(attribute.getAttributeName(), element, viewer, attribute.getValueOffset(), before,
				attribute.getValueLength(), value, attributeModel.getTypeSpecialization());
		return links == null || links.length == 0 ? null : links;
	}

	static AttributeModel findAttribute(ElementModel model, String name) {
		HashSet<AttributeModel> properties = model.getAllProperties();
		if (properties != null) {
			for (AttributeModel p : properties) {
				if (p.getName().equals(name)) {
					return p;
				}
			}
		}
		return null;
	}
}
