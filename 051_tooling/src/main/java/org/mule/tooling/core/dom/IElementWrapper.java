package org.mule.tooling.core.dom;

import javax.xml.namespace.QName;

import org.mule.tooling.core.dom.location.IElementLocation;

/**
 * Wrapper interface for an element {@link org.dom4j.Element} on a DOM document.
 * 
 */
public interface IElementWrapper extends INodeWrapper {

    /**
     * Returns the list of all of the children nodes of this element.
     * 
     * @return the list of child nodes.
     */
    INodeListWrapper<INodeWrapper> getChildNodes();

    /**
     * Returns the list of element children of this element.
     * 
     * @return the list of ELEMENT nodes.
     */
    INodeListWrapper<IElementWrapper> getChildElements();

    /**
     * Returns the element children, with a particular name, of
     * this element.
     * 
     * @param qName
     *            the expanded name of the element
     * @return the list of element children with a specified name
     */
    INodeListWrapper<IElementWrapper> getChildElements(QName qName);

    /**
     * Returns the list of all attributes of this element.
     * 
     * @return the list of attributes.
     */
    IAttributeListWrapper getAttributes();

    /**
     * Returns namespace attributes of this element.
     * 
     * @return the list of namespace declarations.
     */
    IAttributeListWrapper getNamespaceAttributes();

    /**
     * Returns the script text held by this element.
     */
    String getScriptText();

    /**
     * Tells whether this element has content. isEmpty covers attributes as well as children.
     */
    boolean hasContent();

    /**
     * Returns the location of this element.
     */
    IElementLocation getLocation();

    /**
     * Returns an attribute of this element.
     * 
     * @param name
     *            of attribute.
     * @return the attribute on an element that has a given name, or null if no
     *         such attribute exists
     */
    IAttributeWrapper getAttribute(String name);

    /**
     * Returns the attribute of this element, with a particular name.
     * 
     * @param qName
     *            the name of the attribute
     * @return the attribute on an element where the attribute has a given
     *         namespace URI and local name, or null if no such attribute
     *         exists.
     */
    IAttributeWrapper getAttribute(QName qName);

    /**
     * Returns the attribute value of this element, with a particular name.
     * 
     * @param name
     *            name of attribute.
     * @return the attribute string on an element that has the given name.
     */
    String getAttributeValue(String name);

    /**
     * Returns the child element, with a particular name, of
     * this element.
     * 
     * @param name
     *            the name of the element
     * @return the element with a specified name, or null if there is no such
     *         element
     */
    IElementWrapper getElement(String name);

    /**
     * Returns the child element, with a particular name, of
     * this element.
     * 
     * @param qName
     *            the name of the element
     * @return the element with a specified name, or null if there is no such
     *         element
     */
    IElementWrapper getElement(QName qName);

    /**
     * Returns the namespace prefix used on this element.
     * 
     * @return the prefix for this element's namespace.
     */
    String getNamespacePrefix();

    /**
     * Returns the namespace URI used on this element.
     * 
     * @return the URI for the namespace used on this element
     */
    String getNamespaceURI();

    /**
     * Returns the document where the element belongs to.
     * 
     * @return the document.
     */
    IDocumentWrapper getDocument();

    /**
     * Indicates whether an element node has any attributes or children.
     * 
     * @return true if there are no attributes or children.
     */
    boolean isEmpty();

    /**
     * Returns the XML representation of this element, including all of its
     * namespace declarations and child elements.
     * 
     * @return the XML representation of this element.
     */
    String asXML();

    /**
     * Renames this element in place. The new name carries its own namespace URI and prefix.
     */
    void setQName(QName qName);

    /**
     * Adds a child node to this node. The node is added right before the end
     * tag.
     * 
     * @param node
     *            the node to be added.
     */
    void add(INodeWrapper node);

    /**
     * Inserts the node at the given position among this element's child nodes, rather than before
     * the end tag.
     */
    void add(int index, INodeWrapper node);

    /**
     * Inserts node directly in front of the existing child before, so before must already be a
     * child of this element.
     */
    void addBefore(INodeWrapper before, INodeWrapper node);

    /**
     * Inserts node directly after the existing child after, which must already be a child of this
     * element.
     */
    void addAfter(INodeWrapper after, INodeWrapper node);

    /**
     * Detaches the given child from this element.
     */
    void removeChild(INodeWrapper element);

    /**
     * Adds an attribute
     * 
     * @param name
     *            is the attribute qualified name.
     * @param value
     *            is the attribute value.
     */
    IElementWrapper addAttribute(String name, String value);

    /**
     * Namespace-aware variant of addAttribute. It returns an element wrapper, so calls can be
     * chained.
     */
    IElementWrapper addAttribute(QName qName, String value);

    /**
     * Returns a new element built from this one.
     */
    IElementWrapper createCopy();

    /**
     * Removes the attribute whose qualified name matches.
     */
    void removeAttribute(String name);
}
