// Stand-in for outside code: an element of the XML editor's model seen as the studio's element wrapper,
// so that the studio's generators can read it. It holds a copy of the element's subtree (names,
// namespaces, attributes, text) and hands every call on to the studio's own wrapper of that copy.
package com.onpositive.commons.namespace.ide.ui.editors.xml.model;

import javax.xml.namespace.QName;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.mule.tooling.core.dom.DOMFactory;
import org.mule.tooling.core.dom.IAttributeListWrapper;
import org.mule.tooling.core.dom.IAttributeWrapper;
import org.mule.tooling.core.dom.IDocumentWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeListWrapper;
import org.mule.tooling.core.dom.INodeWrapper;
import org.mule.tooling.core.dom.NodeType;
import org.mule.tooling.core.dom.location.IElementLocation;

import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentAttributeNode;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

public class DEMOElementWrapper implements IElementWrapper {

	private final DomainEditingModelObject node;
	private final IElementWrapper copy;

	public DEMOElementWrapper(DomainEditingModelObject node) {
		this.node = node;
		Element element = copyOf(node);
		DocumentHelper.createDocument(element);
		this.copy = DOMFactory.from(element);
	}

	public DomainEditingModelObject getNode() {
		return node;
	}

	private static Element copyOf(DomainEditingModelObject n) {
		String uri = n.getNamespace();
		Element e = DocumentHelper.createElement(new org.dom4j.QName(n.getLocalName(), Namespace.get(n.getPrefix(), uri == null ? "" : uri)));
		for (IDocumentAttributeNode a : n.getNodeAttributes()) {
			String name = a.getAttributeName();
			if (name.equals("xmlns")) {
				continue;
			}
			if (name.startsWith("xmlns:")) {
				e.addNamespace(name.substring(6), a.getAttributeValue());
				continue;
			}
			int colon = name.indexOf(':');
			if (colon > 0) {
				String prefix = name.substring(0, colon);
				String attrUri = n.resolveNamespace(prefix);
				e.addAttribute(new org.dom4j.QName(name.substring(colon + 1), Namespace.get(prefix, attrUri == null ? "" : attrUri)), a.getAttributeValue());
			} else {
				e.addAttribute(name, a.getAttributeValue());
			}
		}
		String text = n.getXMLContent();
		if (text != null) {
			e.addText(text);
		}
		for (IDocumentElementNode c : n.getChildNodes()) {
			e.add(copyOf((DomainEditingModelObject) c));
		}
		return e;
	}

	@Override
	public String getName() {
		return copy.getName();
	}

	@Override
	public QName getQName() {
		return copy.getQName();
	}

	@Override
	public String getTagName() {
		return copy.getTagName();
	}

	@Override
	public String getText() {
		return copy.getText();
	}

	@Override
	public NodeType getNodeType() {
		return copy.getNodeType();
	}

	@Override
	public IElementWrapper getParent() {
		return copy.getParent();
	}

	@Override
	public void setNodeValue(String value) {
		copy.setNodeValue(value);
	}

	@Override
	public INodeListWrapper<INodeWrapper> getChildNodes() {
		return copy.getChildNodes();
	}

	@Override
	public INodeListWrapper<IElementWrapper> getChildElements() {
		return copy.getChildElements();
	}

	@Override
	public INodeListWrapper<IElementWrapper> getChildElements(QName qName) {
		return copy.getChildElements(qName);
	}

	@Override
	public IAttributeListWrapper getAttributes() {
		return copy.getAttributes();
	}

	@Override
	public IAttributeListWrapper getNamespaceAttributes() {
		return copy.getNamespaceAttributes();
	}

	@Override
	public String getScriptText() {
		return copy.getScriptText();
	}

	@Override
	public boolean hasContent() {
		return copy.hasContent();
	}

	@Override
	public IElementLocation getLocation() {
		return copy.getLocation();
	}

	@Override
	public IAttributeWrapper getAttribute(String name) {
		return copy.getAttribute(name);
	}

	@Override
	public IAttributeWrapper getAttribute(QName qName) {
		return copy.getAttribute(qName);
	}

	@Override
	public String getAttributeValue(String name) {
		return copy.getAttributeValue(name);
	}

	@Override
	public IElementWrapper getElement(String name) {
		return copy.getElement(name);
	}

	@Override
	public IElementWrapper getElement(QName qName) {
		return copy.getElement(qName);
	}

	@Override
	public String getNamespacePrefix() {
		return copy.getNamespacePrefix();
	}

	@Override
	public String getNamespaceURI() {
		return copy.getNamespaceURI();
	}

	@Override
	public IDocumentWrapper getDocument() {
		return copy.getDocument();
	}

	@Override
	public boolean isEmpty() {
		return copy.isEmpty();
	}

	@Override
	public String asXML() {
		return copy.asXML();
	}

	@Override
	public void setQName(QName qName) {
		copy.setQName(qName);
	}

	@Override
	public void add(INodeWrapper child) {
		copy.add(child);
	}

	@Override
	public void add(int index, INodeWrapper child) {
		copy.add(index, child);
	}

	@Override
	public void addBefore(INodeWrapper before, INodeWrapper child) {
		copy.addBefore(before, child);
	}

	@Override
	public void addAfter(INodeWrapper after, INodeWrapper child) {
		copy.addAfter(after, child);
	}

	@Override
	public void removeChild(INodeWrapper child) {
		copy.removeChild(child);
	}

	@Override
	public IElementWrapper addAttribute(String name, String value) {
		copy.addAttribute(name, value);
		return this;
	}

	@Override
	public IElementWrapper addAttribute(QName qName, String value) {
		copy.addAttribute(qName, value);
		return this;
	}

	@Override
	public IElementWrapper createCopy() {
		return copy.createCopy();
	}

	@Override
	public void removeAttribute(String name) {
		copy.removeAttribute(name);
	}
}
