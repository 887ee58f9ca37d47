/*
 * Adapts a dom4j Element to the IElementWrapper interface. Reads go straight to the wrapped
 * element, and any node they return is wrapped again through DOM4JFactory. Mutating methods accept
 * only AbstractNodeWrapperDOM4J wrappers: they unwrap them to raw dom4j nodes and edit the
 * element's content list directly. Positions are given either as child-element indexes or relative
 * to sibling nodes, and are translated into positions in the full content list, which also holds
 * text and comment nodes.
 */
package org.mule.tooling.core.dom.dom4j.impl;

import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.CDATA;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.mule.tooling.core.dom.IAttributeListWrapper;
import org.mule.tooling.core.dom.IAttributeWrapper;
import org.mule.tooling.core.dom.IDocumentWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeListWrapper;
import org.mule.tooling.core.dom.INodeWrapper;
import org.mule.tooling.core.dom.location.IElementLocation;
import org.mule.tooling.core.dom.location.impl.DefaultLineLocation;
import org.mule.tooling.core.sax.ElementWithLocation;

public final class ElementWrapperDOM4J extends AbstractNodeWrapperDOM4J
		implements IElementWrapper {
	/**
	 * Same node the superclass holds, kept as an Element so dom4j element calls need no cast.
	 */
	private Element element;

	protected ElementWrapperDOM4J(Element element) {
		super(element);
		this.element = element;
	}

	public String getName() {
		return element.getName();
	}

	/**
	 * Always throws; a wrapped element cannot be renamed.
	 */
	public void setQName(QName qname) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Builds a new javax QName on each call; getNamespacePrefix and getNamespaceURI both read from
	 * it.
	 */
	public QName getQName() {
		return new QName(element.getNamespaceURI(), element.getName(),
				element.getNamespacePrefix());
	}

	public String getTagName() {
		return getTagName(element);
	}

	public String getNamespacePrefix() {
		return getQName().getPrefix();
	}

	public String getNamespaceURI() {
		return getQName().getNamespaceURI();
	}

	public IDocumentWrapper getDocument() {
		return DOM4JFactory.wrapDocument(element.getDocument());
	}

	public String asXML() {
		return element.asXML();
	}

	public IElementWrapper createCopy() {
		return DOM4JFactory.wrapElement(element.createCopy());
	}

	public String getText() {
		return element.getText();
	}

	@Override
	public IElementLocation getLocation() {
		// Works only when the parser created this node as an ElementWithLocation; any other dom4j
		// element fails here with ClassCastException.
		ElementWithLocation elementWithLocation = (ElementWithLocation) element;
		return new DefaultLineLocation(elementWithLocation.getLineNumber(),
				elementWithLocation.getEndLineNumber(), elementWithLocation.getColumnNumber(),
				elementWithLocation.getEndColumnNumber());
	}

	public IAttributeWrapper getAttribute(String name) {
		return getAttributes().getByName(name);
	}

	public IAttributeWrapper getAttribute(QName qName) {
		return getAttributes().getByName(qName);
	}

	/**
	 * Returns null when the attribute is absent, rather than failing.
	 */
	public String getAttributeValue(String name) {
		IAttributeWrapper attribute = getAttributes().getByName(name);

		return attribute != null ? attribute.getText() : null;
	}

	/**
	 * Appends after all existing content; a wrapper from any other implementation is rejected with
	 * IllegalArgumentException.
	 */
	public void add(INodeWrapper childNode) {
		if (childNode instanceof AbstractNodeWrapperDOM4J) {
			AbstractNodeWrapperDOM4J dom4jWrapper = (AbstractNodeWrapperDOM4J) childNode;

			this.element.add(dom4jWrapper.getNode());
		} else {
			throw new IllegalArgumentException(
					"Not an instance of AbstractNodeWrapperDOM4J: "
							+ childNode);
		}
	}

	/**
	 * The index counts child elements only, and 0 to size inclusive is accepted. Index size
	 * appends. For content [text, A, text, B] and index 1, B is found at content position 3, and
	 * the new node is inserted there, just before B.
	 */
	public void add(int index, INodeWrapper childNode) {
		if (childNode instanceof AbstractNodeWrapperDOM4J) {
			AbstractNodeWrapperDOM4J dom4jWrapper = (AbstractNodeWrapperDOM4J) childNode;
			// dom4j's content() is a live list backed by the element, so inserting into it changes
			// the element itself.
			List<Node> content = element.content();
			int size = element.elements().size();

			if (index <= size && index >= 0) {
				if (size > index) {
					// Translate the element index into a position in the full content list
					Object node = element.elements().get(index);
					int realIndex = content.indexOf(node);

					if (realIndex >= 0) {
						content.add(realIndex, dom4jWrapper.getNode());
					}
				} else {
					add(childNode);
				}
			} else {
				throw new IndexOutOfBoundsException("Index: " + index
						+ ", Size: " + size);
			}
		} else {
			throw new IllegalArgumentException(
					"Not an instance of AbstractNodeWrapperDOM4J: "
							+ childNode);
		}
	}

	/**
	 * The new node goes directly before beforeNode, whatever its type. If beforeNode is not a
	 * child, the node is appended at the end instead.
	 */
	public void addBefore(INodeWrapper childNode, INodeWrapper beforeNode) {
		if (childNode instanceof AbstractNodeWrapperDOM4J
				&& beforeNode instanceof AbstractNodeWrapperDOM4J) {
			AbstractNodeWrapperDOM4J childDom4jWrapper = (AbstractNodeWrapperDOM4J) childNode;
			AbstractNodeWrapperDOM4J beforeDom4jWrapper = (AbstractNodeWrapperDOM4J) beforeNode;
			List<Node> content = element.content();
			int index = content.indexOf(beforeDom4jWrapper.getNode());

			if (index < 0) {
				element.add(childDom4jWrapper.getNode());
			} else {
				content.add(index, childDom4jWrapper.getNode());
			}
		} else {
			// The message names the first argument that is not a dom4j wrapper.
			throw new IllegalArgumentException(
					"Not an instance of AbstractNodeWrapperDOM4J: "
							+ (!(childNode instanceof AbstractNodeWrapperDOM4J) ? childNode
									: beforeNode));
		}
	}

	/**
	 * Inserts before the next element sibling, so the text that follows afterNode stays next to
	 * it. For [A, text, B], adding X after A gives [A, text, X, B]. With no later element the node
	 * is appended.
	 */
	public void addAfter(INodeWrapper childNode, INodeWrapper afterNode) {
		if (childNode instanceof AbstractNodeWrapperDOM4J
				&& afterNode instanceof AbstractNodeWrapperDOM4J) {
			AbstractNodeWrapperDOM4J afterDom4jWrapper = (AbstractNodeWrapperDOM4J) afterNode;
			INodeWrapper nextAfterDom4jWrapper = findAfterNode(afterDom4jWrapper);

			if (nextAfterDom4jWrapper == null) {
				add(childNode);
			} else {
				addBefore(childNode, nextAfterDom4jWrapper);
			}
		} else {
			throw new IllegalArgumentException(
					"Not an instance of AbstractNodeWrapperDOM4J: "
							+ (!(childNode instanceof AbstractNodeWrapperDOM4J) ? childNode
									: afterNode));
		}
	}

	public void removeChild(INodeWrapper oldChild) {
		if (oldChild instanceof AbstractNodeWrapperDOM4J) {
			AbstractNodeWrapperDOM4J oldChildDom4jWrapper = (AbstractNodeWrapperDOM4J) oldChild;

			this.element.remove(oldChildDom4jWrapper.getNode());
		} else {
			throw new IllegalArgumentException(
					"Not an instance of AbstractNodeWrapperDOM4J: " + oldChild);
		}
	}

	/**
	 * Does nothing when no attribute has that name.
	 */
	public void removeAttribute(String name) {
		Attribute attribute = element.attribute(name);

		if (attribute != null) {
			element.remove(attribute);
		}
	}

	/**
	 * dom4j's addAttribute returns the element itself, so the result wraps this same element and
	 * calls can be chained.
	 */
	public IElementWrapper addAttribute(String name, String value) {
		return DOM4JFactory.wrapElement(element.addAttribute(name, value));
	}

	public IElementWrapper addAttribute(QName name, String value) {
		return DOM4JFactory.wrapElement(element.addAttribute(toDom4j(name),
				value));
	}

	public IElementWrapper getElement(String name) {
		Element childElement = element.element(name);

		return DOM4JFactory.wrapElement(childElement);
	}

	/**
	 * Turns the javax QName into a dom4j QName, using a Namespace built from its prefix and URI.
	 */
	public IElementWrapper getElement(QName qName) {
		Element childElement = element.element(new org.dom4j.QName(qName
				.getLocalPart(), Namespace.get(qName.getPrefix(), qName
				.getNamespaceURI())));

		return DOM4JFactory.wrapElement(childElement);
	}

	public IElementWrapper getParent() {
		return DOM4JFactory.wrapElement(this.element.getParent());
	}

	/**
	 * Includes every content node (text, comments, CDATA); getChildElements below returns elements
	 * only.
	 */
	public INodeListWrapper<INodeWrapper> getChildNodes() {
		return DOM4JFactory.wrapChildNodes(this.element, this.element
				.content());
	}

	public INodeListWrapper<IElementWrapper> getChildElements() {
		return DOM4JFactory.wrapChildren(element, element.elements());
	}

	public INodeListWrapper<IElementWrapper> getChildElements(QName qName) {
		return DOM4JFactory
				.wrapChildren(element, element.elements(new org.dom4j.QName(
						qName.getLocalPart(), Namespace.get(qName.getPrefix(),
								qName.getNamespaceURI()))));
	}

	public IAttributeListWrapper getAttributes() {
		return DOM4JFactory.wrapAttributes(element, element.attributes());
	}

	public IAttributeListWrapper getNamespaceAttributes() {
		throw new UnsupportedOperationException();
	}

	public String toString() {
		return element.toString();
	}

	/**
	 * Joins, in document order, every CDATA section and every text node that is not blank. Child
	 * elements, comments and whitespace-only text are left out. For [text "\n  ", CDATA "a<b",
	 * text "x"] the result is "a<bx".
	 */
	public String getScriptText() {
		StringBuilder textBuilder = new StringBuilder();
		List<?> content = element.content();

		for (Object object : content) {
			// CDATA is tested first because it is also a Node, and its node type is not TEXT_NODE,
			// so the branch below would drop it.
			if (object instanceof CDATA) {
				CDATA cdata = (CDATA) object;
				textBuilder.append(cdata.getText());
			} else if (object instanceof Node) {
				Node node = (Node) object;

				if (node.getNodeType() == Node.TEXT_NODE
						&& !StringUtils.isBlank(node.getText())) {
					textBuilder.append(node.getText());
				}
			} else {
				throw new IllegalArgumentException("Invalid node type");
			}
		}

		return textBuilder.toString();
	}

	/**
	 * Hash and equality both follow the wrapped element, so separate wrappers made for one element
	 * compare equal. NodeListWrapperDOM4J.indexOf depends on this.
	 */
	public int hashCode() {
		return this.element.hashCode();
	}

	public boolean equals(Object objectToTest) {
		if (objectToTest == this) {
			return true;
		}

		if (objectToTest == null
				|| !(objectToTest instanceof ElementWrapperDOM4J)) {
			return false;
		}

		ElementWrapperDOM4J elementWrapperDOM4J = (ElementWrapperDOM4J) objectToTest;

		return this.element.equals(elementWrapperDOM4J.element);
	}

	/**
	 * Uses the element passed in, not the field. Prefix "http" and name "listener" give
	 * "http:listener"; an empty prefix gives just "listener".
	 */
	public String getTagName(Element element) {
		String name = null;

		if (!StringUtils.isEmpty(element.getNamespacePrefix())) {
			name = element.getNamespacePrefix() + ":" + element.getName();
		} else {
			name = element.getName();
		}

		return name;
	}

	public boolean hasContent() {
		return element.hasContent();
	}

	/**
	 * A null QName maps to null.
	 */
	private org.dom4j.QName toDom4j(QName qName) {
		return qName != null ? new org.dom4j.QName(qName.getLocalPart(),
				Namespace.get(qName.getPrefix(), qName.getNamespaceURI()))
				: null;
	}

	/**
	 * Returns the first Element after afterNode in content, or null if there is none. If afterNode
	 * is not a child, indexOf gives -1 and the scan starts at 0.
	 */
	private INodeWrapper findAfterNode(
			AbstractNodeWrapperDOM4J afterDom4jWrapper) {
		List<Node> content = element.content();
		int index = content.indexOf(afterDom4jWrapper.getNode());

		// Step past afterNode itself.
		++index;

		for (; index < content.size(); ++index) {
			Object object = content.get(index);

			if (object instanceof Element) {
				break;
			}

		}

		// The loop stops either on an Element or at size, so a position below size always holds an
		// Element.
		return index < content.size() ? DOM4JFactory
				.wrapElement((Element) content.get(index)) : null;
	}

	public boolean isEmpty() {
		return !hasContent();
	}
}
