/*
 * Wraps one DOM Element for the tooling layer and exposes its name, text, attributes, children,
 * parent, owning document and serialized XML. Child adds, inserts and removals and attribute
 * changes are packaged as action objects such as AppendChild, InsertAt, RemoveChild and
 * AddAttributeByNameAction, then handed to the current IElementState to handle. link and unlink
 * replace that state through its transition method, and the set...Config methods replace it
 * outright. Child-element reads use the DOM when the element has a DOM parent and ask the state
 * otherwise. A per-wrapper configuration object holds display settings such as sibling hints and
 * the minimum child count that shouldShowElement checks.
 */
package org.mule.tooling.core.dom.w3c.impl;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringUtils;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.mule.tooling.core.dom.IAttributeListWrapper;
import org.mule.tooling.core.dom.IAttributeWrapper;
import org.mule.tooling.core.dom.IConfigurableElement;
import org.mule.tooling.core.dom.IDocumentWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeListWrapper;
import org.mule.tooling.core.dom.INodeWrapper;
import org.mule.tooling.core.dom.location.IElementLocation;
import org.mule.tooling.core.dom.location.impl.DefaultAbsoluteLocation;
import org.mule.tooling.core.dom.w3c.impl.actions.impl.AddAttributeByNameAction;
import org.mule.tooling.core.dom.w3c.impl.actions.impl.AddAttributeByQNameAction;
import org.mule.tooling.core.dom.w3c.impl.actions.impl.AppendChild;
import org.mule.tooling.core.dom.w3c.impl.actions.impl.InsertAfter;
import org.mule.tooling.core.dom.w3c.impl.actions.impl.InsertAt;
import org.mule.tooling.core.dom.w3c.impl.actions.impl.InsertBefore;
import org.mule.tooling.core.dom.w3c.impl.actions.impl.RemoveChild;
import org.mule.tooling.core.dom.w3c.impl.state.IElementState;
import org.mule.tooling.core.dom.w3c.impl.state.PendingLinkageStateW3C;
import org.mule.tooling.core.dom.w3c.impl.state.UnlinkedStateW3C;
import org.mule.tooling.core.dom.w3c.impl.state.VirtualNodeStateW3C;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;
import org.mule.tooling.core.xml.XmlFactoryUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ElementWrapperW3C extends AbstractNodeWrapperW3C implements IElementWrapper, IConfigurableElement {

    private static final String ILLEGAL_INSTANCE_TYPE_MESSAGE = "Not an instance of AbstractNodeWrapperW3C: ";

    /**
     * Key for the document-order value kept as DOM user data on the element and read back by
     * getXmlOrder.
     */
    private static final String ORG_MULE_TOOLING_XMLORDER = "org.mule.tooling.xmlorder";

    private Element element;
    /**
     * Current lifecycle state; it receives every add, remove and attribute request and answers
     * child queries for detached elements.
     */
    private IElementState state;
    /**
     * Display settings live on the wrapper, not on the DOM node, so each new wrapper around the
     * same Element starts with a fresh default configuration.
     */
    private IConfigurableElementW3C configuration;
    private ISchemaLocationLookup schemaLocationLookup;

    protected ElementWrapperW3C(Element element, ISchemaLocationLookup schemaLocationLookup) {
        // Starts in the unlinked state; the three-argument constructor starts in any other state.
        this(element, schemaLocationLookup, new UnlinkedStateW3C());
    }

    protected ElementWrapperW3C(Element element, ISchemaLocationLookup schemaLocationLookup, IElementState state) {
        super(element);
        this.state = state;
        this.element = element;
        this.schemaLocationLookup = schemaLocationLookup;
        this.configuration = new DefaultConfigurableElementW3C();
    }

    public IConfigurableElementW3C getConfiguration() {
        return configuration;
    }

    public IElementState getState() {
        return state;
    }
    
    /**
     * The state computes its successor from the new parent; unlink passes a null parent to the
     * same transition.
     */
    public void link(ElementWrapperW3C parent){
        state = state.transition(parent, this);
    }
    
    public void unlink(){
        state = state.transition(null, this);
    }

    /**
     * Changes only this node's prefix and leaves its local name as is, then declares the namespace
     * on the document root through W3CNodeUtils. The root wrapper must be an ElementWrapperW3C, or
     * the cast throws ClassCastException.
     */
    public void setQName(QName qname) {
        this.getNode().setPrefix(qname.getPrefix());
        final Element rootElement = ((ElementWrapperW3C) this.getDocument().getRootElement()).getNode();
        W3CNodeUtils.addNamespace(rootElement, qname, schemaLocationLookup);
    }

    public void setMinimumChildElementsToShow(int minimumChildElementsToShow) {
        this.configuration.setMinimumChildElementsToShow(minimumChildElementsToShow);
    }

    /**
     * Replaces the current state with a pending-linkage state whose only child is the given one;
     * parent must be an ElementWrapperW3C.
     */
    public void setIntermediateNodeConfig(IElementWrapper parent, IElementWrapper child) {
        List<INodeWrapper> children = new ArrayList<INodeWrapper>();
        children.add(child);
        this.state = PendingLinkageStateW3C.createWithElements((ElementWrapperW3C)parent, this, children);
    }

    /**
     * Discards the previous state in favour of a virtual-node state over the given child elements;
     * parent must be an ElementWrapperW3C.
     */
    public void setVirtualNodeConfig(IElementWrapper parent, List<IElementWrapper> childElements) {
        this.state = new VirtualNodeStateW3C((ElementWrapperW3C)parent, this, childElements);
    }
   
    public void setNextSibling(IElementWrapper element) {
        this.configuration.setNextSibling(element);
    }

    public void setPreviousSibling(IElementWrapper element) {
        this.configuration.setPreviousSibling(element);
    }

    /**
     * Stored as DOM user data with no data handler, so the value sits on the Element itself and
     * every wrapper of that Element sees it.
     */
    public void setXmlOrder(int xmlOrder) {
        this.element.setUserData(ORG_MULE_TOOLING_XMLORDER, xmlOrder, null);
    }

    public int getXmlOrder() {
        final Object userData = this.element.getUserData(ORG_MULE_TOOLING_XMLORDER);
        // Returns -1 when setXmlOrder was never called for this Element.
        if (userData == null) {
            return -1;
        }
        return ((Integer) userData);
    }
    
    @Override
    public String getName() {
        // Local name without prefix, which getElement(String) and the list getByName lookups
        // compare against; getTagName keeps the prefix.
        return element.getLocalName();
    }

    @Override
    public String getTagName() {
        return element.getNodeName();
    }

    @Override
    public String getText() {
        return this.getNodeText();
    }

    @Override
    public IElementLocation getLocation() {
        // Offsets come from the WST document model, so the Element must be an IDOMElement; any
        // other Element makes this cast throw ClassCastException.
        IDOMElement domElement = (IDOMElement) element;
        return new DefaultAbsoluteLocation(domElement.getStartOffset(), domElement.getEndOffset());
    }

    @Override
    public String getNamespacePrefix() {
        return getQName().getPrefix();
    }

    public String getNamespaceURI() {
        return getQName().getNamespaceURI();
    }

    @Override
    public IDocumentWrapper getDocument() {
        return W3CFactory.wrapDocument(this.element.getOwnerDocument(), schemaLocationLookup);
    }

    @Override
    public String asXML() {
        String result = "";
        try {
            DOMSource domSource = new DOMSource(this.element);
            final StringWriter stringWriter = new StringWriter();
            final TransformerFactory transformerFactory = XmlFactoryUtils.createSecureTransformerFactory();
            final Transformer transformer = transformerFactory.newTransformer();
            // Serializes only this element's subtree without an XML declaration; a transform
            // failure is printed and yields an empty string instead of an exception.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(domSource, new StreamResult(stringWriter));
            result = stringWriter.toString();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public IElementWrapper createCopy() {
        // Deep-clones the Element with its attributes and descendants; the clone has no parent
        // until it is added somewhere.
        return W3CFactory.wrapLinkedElement((Element) this.element.cloneNode(true), schemaLocationLookup);
    }

    @Override
    public IElementWrapper getParent() {
        IElementWrapper parent = null;
        final Node parentNode = this.element.getParentNode();
        // A root element's parent is the Document, not an Element, so the root and detached
        // elements both get null.
        if (parentNode instanceof Element) {
            parent = W3CFactory.wrapLinkedElement((Element) parentNode, schemaLocationLookup);
        }
        return parent;
    }

    @Override
    public IAttributeWrapper getAttribute(final String name) {
        return this.getAttributes().getByName(name);
    }
    
    @Override
    public IAttributeWrapper getAttribute(final QName qName) {
        return this.getAttributes().getByName(qName);
    }

    @Override
    public String getAttributeValue(final String name) {
        final IAttributeWrapper attribute = this.getAttributes().getByName(name);
        // Returns null both when the attribute is missing and when its wrapper yields null text.
        return attribute != null ? attribute.getText() : null;
    }

    @Override
    public void add(INodeWrapper childNode) {
        if (childNode instanceof AbstractNodeWrapperW3C) {
            final AbstractNodeWrapperW3C w3cWrapper = ((AbstractNodeWrapperW3C) childNode);
            // The current state, not this method, handles the DOM append through the action
            // object; the insert and remove methods below follow the same pattern.
            getState().handleAddRequest(this, w3cWrapper, new AppendChild(this, w3cWrapper, schemaLocationLookup));
        } else {
            throw new IllegalArgumentException(ILLEGAL_INSTANCE_TYPE_MESSAGE + childNode);
        }
    }

    @Override
    public void addBefore(final INodeWrapper childNode, final INodeWrapper beforeNode) {
        if (childNode instanceof AbstractNodeWrapperW3C && beforeNode instanceof AbstractNodeWrapperW3C) {
            final AbstractNodeWrapperW3C w3cWrapper = ((AbstractNodeWrapperW3C) childNode);
            final AbstractNodeWrapperW3C beforeWrapper = ((AbstractNodeWrapperW3C) beforeNode);
            getState().handleAddRequest(this, w3cWrapper, new InsertBefore(this, w3cWrapper, beforeWrapper, schemaLocationLookup));
        } else {
            // The message names the child when it is the wrong type, and otherwise the reference
            // node.
            throw new IllegalArgumentException(ILLEGAL_INSTANCE_TYPE_MESSAGE + (!(childNode instanceof AbstractNodeWrapperW3C) ? childNode : beforeNode));
        }
    }

    @Override
    public void add(final int index, final INodeWrapper childNode) {
        if (childNode instanceof AbstractNodeWrapperW3C) {
            final AbstractNodeWrapperW3C w3cWrapper = ((AbstractNodeWrapperW3C) childNode);
            getState().handleAddRequest(this, w3cWrapper, new InsertAt(this, index, w3cWrapper, schemaLocationLookup));
        } else {
            throw new IllegalArgumentException(ILLEGAL_INSTANCE_TYPE_MESSAGE + childNode);
        }
    }

    @Override
    public void addAfter(final INodeWrapper childNode, final INodeWrapper afterNode) {
        if (childNode instanceof AbstractNodeWrapperW3C && afterNode instanceof AbstractNodeWrapperW3C) {
            final AbstractNodeWrapperW3C childW3cWrapper = ((AbstractNodeWrapperW3C) childNode);
            final AbstractNodeWrapperW3C afterNodeWrapper = ((AbstractNodeWrapperW3C) afterNode);
            getState().handleAddRequest(this, childW3cWrapper, new InsertAfter(this, childW3cWrapper, afterNodeWrapper, schemaLocationLookup));
        } else {
            throw new IllegalArgumentException(ILLEGAL_INSTANCE_TYPE_MESSAGE + (!(childNode instanceof AbstractNodeWrapperW3C) ? childNode : afterNode));
        }
    }

    @Override
    public void removeChild(INodeWrapper oldChild) {
        if (oldChild instanceof AbstractNodeWrapperW3C) {
            final AbstractNodeWrapperW3C oldChildW3cWrapper = (AbstractNodeWrapperW3C) oldChild;
            getState().handleDeleteRequest(this, oldChildW3cWrapper, new RemoveChild(this, oldChildW3cWrapper));
        } else {
            throw new IllegalArgumentException(ILLEGAL_INSTANCE_TYPE_MESSAGE + oldChild);
        }
    }

    @Override
    public void removeAttribute(String name) {
        // Removal is sent through the same attribute request as addAttribute with a null value, so
        // the state handles it like any other attribute change.
        this.addAttribute(name, null);
    }

    @Override
    public IElementWrapper addAttribute(String name, String value) {
        getState().handleAttributeRequest(this, new AddAttributeByNameAction(element, name, value, schemaLocationLookup));
        // Returns this so attribute calls can be chained.
        return this;
    }

    @Override
    public IElementWrapper addAttribute(QName name, String value) {
        getState().handleAttributeRequest(this, new AddAttributeByQNameAction(element, name, value, schemaLocationLookup));
        return this;
    }

    @Override
    public IElementWrapper getElement(final String name) {
        final INodeListWrapper<IElementWrapper> childNodes = getChildElements();
        for (final Iterator<IElementWrapper> iterator = childNodes.iterator(); iterator.hasNext();) {
            final IElementWrapper currentElement = iterator.next();
            // Searches getChildElements, so a detached element searches its state's children;
            // returns the first child whose local name matches, or null.
            if (name.equals(currentElement.getName())) {
                return currentElement;
            }
        }
        return null;
    }

    @Override
    public IElementWrapper getElement(final QName qName) {
        final INodeListWrapper<IElementWrapper> childNodes = getChildElements();
        for (final Iterator<IElementWrapper> iterator = childNodes.iterator(); iterator.hasNext();) {
            final IElementWrapper currentElement = iterator.next();
            if (qName.equals(currentElement.getQName())) {
                return currentElement;
            }
        }
        return null;
    }

    @Override
    public INodeListWrapper<INodeWrapper> getChildNodes() {
        return W3CFactory.wrapChildNodes(this.element.getChildNodes(), schemaLocationLookup);
    }

    @Override
    public INodeListWrapper<IElementWrapper> getChildElements() {
        // An element that has a DOM parent reads its children straight from the DOM; a detached
        // one asks its state instead.
        return getNode().getParentNode() != null ? W3CFactory.wrapChildElements(this.element.getChildNodes(), schemaLocationLookup) : getState().getChildElements(this);
    }

    @Override
    public INodeListWrapper<IElementWrapper> getChildElements(final QName qName) {
        // Collects the underlying Elements of matching children into a local list and wraps them
        // in a new NodeListW3C, so which children the result holds is fixed when the call is made.
        // Each child wrapper must be an ElementWrapperW3C for the cast to succeed.
        final List<Element> elements = new ArrayList<Element>();
        final INodeListWrapper<IElementWrapper> childNodes = getChildElements();
        for (final Iterator<IElementWrapper> iterator = childNodes.iterator(); iterator.hasNext();) {
            final IElementWrapper currentElement = iterator.next();
            if (qName.equals(currentElement.getQName())) {
                elements.add(((ElementWrapperW3C) currentElement).getNode());
            }
        }
        return W3CFactory.wrapChildElements(new NodeListW3C(elements), schemaLocationLookup);
    }

    @Override
    public IAttributeListWrapper getAttributes() {
        return W3CFactory.wrapAttributes(this.element.getAttributes(), this);
    }

    @Override
    public IAttributeListWrapper getNamespaceAttributes() {
        return W3CFactory.wrapNamespaceAttributes(this.element.getAttributes(), this);
    }

    @Override
    public String toString() {
        return element.toString();
    }

    @Override
    public String getScriptText() {
        // Joins text and CDATA directly under this element, skips child elements and
        // whitespace-only text, and keeps CDATA verbatim. Example: for children
        // newline-and-indent, CDATA x=1 and newline, the result is x=1, while getNodeText returns
        // the newlines around it as well.
        final StringBuilder result = new StringBuilder();
        final NodeList childNodes = this.element.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    break;
                case Node.TEXT_NODE:
                    if (!StringUtils.isBlank(node.getNodeValue())) {
                        result.append(node.getNodeValue());
                    }
                    break;
                case Node.CDATA_SECTION_NODE:
                    result.append(node.getNodeValue());
            }
        }
        return result.toString();
    }

    @Override
    public int hashCode() {
        return this.element.hashCode();
    }

    @Override
    public boolean equals(Object objectToTest) {
        if (objectToTest == this) {
            return true;
        }
        if (!(objectToTest instanceof ElementWrapperW3C)) {
            return false;
        }
        final ElementWrapperW3C elementWrapperW3C = (ElementWrapperW3C) objectToTest;

        return element.equals(elementWrapperW3C.element);
    }

    @Override
    public boolean hasContent() {
        return W3CNodeUtils.hasContent(element);
    }

    @Override
    public Element getNode() {
        return element;
    }

    public ISchemaLocationLookup getSchemaLocationLookup() {
        return schemaLocationLookup;
    }

    /**
     * Unlike getScriptText, keeps whitespace-only text and also appends entity node values.
     */
    private String getNodeText() {
        final NodeList childNodes = element.getChildNodes();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    break;
                case Node.TEXT_NODE:
                    result.append(node.getNodeValue());
                    break;
                case Node.CDATA_SECTION_NODE:
                    result.append(node.getNodeValue());
                    break;
                case Node.ENTITY_NODE:
                    result.append(node.getNodeValue());
                    break;
            }
        }
        return result.toString();
    }

    @Override
    public boolean isEmpty() {
        // Counts children through the state, not the DOM, so the answer follows the state's view
        // of the element.
        if(getState().getChildElementsSize(this) == 0) {
            return true;
        }

        return false;
    }


    public boolean shouldShowElement(){
        // Example: with a minimum of 2, an element whose state reports one child is hidden and one
        // with two children is shown.
        if(getState().getChildElementsSize(this) >= getConfiguration().getMinimumChildElementsToShow()) {
            return true;
        }

        return false;
    }
}
