/*
 * Lets a DOM comment stand in the element tree as an IElementWrapper, so comments can sit in child
 * lists and sibling chains alongside real elements. Mutating calls do nothing: adding children or
 * attributes, removal, setQName, and virtual or intermediate configuration. Attribute lookups
 * return null or a fixed placeholder. Sibling links and the minimum-child setting live in a
 * per-wrapper DefaultConfigurableElementW3C, while the XML order is stored as DOM user data on the
 * comment node itself. Parents, copies and the owning document are re-wrapped through W3CFactory
 * with the same schema-location lookup, and equality follows the wrapped comment node.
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
import org.eclipse.wst.xml.core.internal.document.CommentImpl;
import org.mule.tooling.core.dom.IAttributeListWrapper;
import org.mule.tooling.core.dom.IAttributeWrapper;
import org.mule.tooling.core.dom.IConfigurableElement;
import org.mule.tooling.core.dom.IDocumentWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeListWrapper;
import org.mule.tooling.core.dom.INodeWrapper;
import org.mule.tooling.core.dom.location.IElementLocation;
import org.mule.tooling.core.dom.location.impl.DefaultAbsoluteLocation;
import org.mule.tooling.core.dom.w3c.impl.state.IElementState;
import org.mule.tooling.core.dom.w3c.impl.state.UnlinkedStateW3C;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;
import org.mule.tooling.core.xml.XmlFactoryUtils;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class CommentWrapperW3C extends AbstractNodeWrapperW3C implements IElementWrapper, IConfigurableElement {

    /**
     * User-data key under which the XML order is stored on the DOM node. Every wrapper around the
     * same comment therefore reads the same value.
     */
    private static final String ORG_MULE_TOOLING_XMLORDER = "org.mule.tooling.xmlorder";
    private Comment element;
    private IElementState state;
    private IConfigurableElementW3C configuration;
    private ISchemaLocationLookup schemaLocationLookup;

    protected CommentWrapperW3C(Comment element, ISchemaLocationLookup schemaLocationLookup) {
        // A new wrapper starts in the unlinked state unless a state is supplied.
        this(element, schemaLocationLookup, new UnlinkedStateW3C());
    }

    protected CommentWrapperW3C(Comment element, ISchemaLocationLookup schemaLocationLookup, IElementState state) {
        super(element);
        this.state = state;
        this.element = element;
        this.schemaLocationLookup = schemaLocationLookup;
        // Each wrapper gets its own configuration. Sibling links set through one wrapper are
        // therefore not seen by another wrapper of the same comment, unlike the XML order.
        this.configuration = new DefaultConfigurableElementW3C();
    }

    public IConfigurableElementW3C getConfiguration() {
        return this.configuration;
    }


    public IElementState getState() {
        return this.state;
    }

    @Override
    public void setQName(QName qname) {
    }

    @Override
    public void setMinimumChildElementsToShow(int childElementCount) {
        this.configuration.setMinimumChildElementsToShow(childElementCount);
    }

    @Override
    public void setNextSibling(IElementWrapper element) {
        this.configuration.setNextSibling(element);
    }

    @Override
    public void setPreviousSibling(IElementWrapper element) {
        this.configuration.setPreviousSibling(element);
    }

    public void setXmlOrder(int xmlOrder) {

        // The int is boxed and stored on the node itself, not in this wrapper. No user-data
        // handler is registered.
        this.element.setUserData(ORG_MULE_TOOLING_XMLORDER, (Integer) xmlOrder, null);
    }

    public int getXmlOrder() {
        Object userData = this.element.getUserData(ORG_MULE_TOOLING_XMLORDER);
        // Returns -1 when no order was ever set; for example, after setXmlOrder(3) this returns 3.
        if (userData == null)
            return -1;
        else {
            return (Integer) userData;
        }
    }

    public String getName() {
        return "";
    }

    @Override
    public String getTagName() {
        return element.getNodeName();
    }

    @Override
    public String getText() {
        return getNodeText();
    }

    public IElementLocation getLocation() {
        // Assumes the comment comes from the Eclipse WST XML DOM, whose nodes carry start and end
        // offsets in the source. Any other Comment implementation fails this cast.
        CommentImpl domElement = (CommentImpl) element;
        return new DefaultAbsoluteLocation(domElement.getStartOffset(), domElement.getEndOffset());
    }

    @Override
    public String getNamespacePrefix() {
        // getQName is overridden below, so the namespace URI returned next is always the fixed
        // marker string. The prefix is the node's prefix, or empty if it has none.
        return getQName().getPrefix();
    }

    @Override
    public String getNamespaceURI() {
        return getQName().getNamespaceURI();
    }

    @Override
    public IDocumentWrapper getDocument() {
        return W3CFactory.wrapDocument(element.getOwnerDocument(), schemaLocationLookup);
    }

    /**
     * Serializes only this comment node, without the XML declaration, using the transformer
     * factory from XmlFactoryUtils. If the transform fails, the stack trace is printed and the
     * empty string is returned.
     */
    public String asXML() {
        String result = "";
        try {
            DOMSource domSource = new DOMSource(element);
            StringWriter stringWriter = new StringWriter();

            final TransformerFactory transformerFactory = XmlFactoryUtils.createSecureTransformerFactory();
            final Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(domSource, new StreamResult(stringWriter));
            result = stringWriter.toString();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        return result;
    }

    public IElementWrapper createCopy() {
        // A deep clone has no parent until it is inserted somewhere. The clone is wrapped through
        // wrapLinkedElement with the same lookup.
        return W3CFactory.wrapLinkedElement(element.cloneNode(true), schemaLocationLookup);
    }

    public IElementWrapper getParent() {
        IElementWrapper parent = null;
        Node parentNode = element.getParentNode();
        // Only an Element parent is wrapped. A comment directly under the Document, or one with no
        // parent, yields null.
        if (parentNode instanceof Element) {
            parent = W3CFactory.wrapLinkedElement(parentNode, schemaLocationLookup);
        }
        return parent;
    }

    public IAttributeWrapper getAttribute(String name) {
        //NO attributes
        return null;
    }

    public IAttributeWrapper getAttribute(QName qName) {
        //NO attributes
        return null;
    }

    /**
     * Returns a fixed placeholder string rather than null, unlike the getAttribute overloads
     * above.
     */
    public String getAttributeValue(String name) {
        //NO attributes
        return "Comment";
    }

    public void add(INodeWrapper childNode) {
    }

    public void addBefore(INodeWrapper childNode, INodeWrapper beforeNode) {
    }

    @Override
    public void add(int index, INodeWrapper childNode) {
    }

    @Override
    public void addAfter(INodeWrapper childNode, INodeWrapper afterNode) {

    }

    public void removeChild(INodeWrapper oldChild) {
    }

    public void removeAttribute(String name) {

    }

    /**
     * Ignores the attribute and returns this, so chained calls still work.
     */
    public IElementWrapper addAttribute(String name, String value) {
        //NO attributes
        return this;
    }

    public IElementWrapper addAttribute(QName name, String value) {
        //NO attributes
        return this;
    }


    public IElementWrapper getElement(String name) {
        // Returns the first child element whose getName equals name, or null if none does. DOM
        // comments have no children, so the list is normally empty and the result null.
        final INodeListWrapper<IElementWrapper> childNodes = getChildElements();
        Iterator<IElementWrapper> iterator = childNodes.iterator();
        IElementWrapper currentElement;
        do {
            if (!iterator.hasNext()) {
                return null;
            }
            currentElement = iterator.next();
        } while (!name.equals(currentElement.getName()));
        return currentElement;
    }

    @Override
    public QName getQName() {
        Node myNode = getNode();
        String prefix = myNode.getPrefix();
        String localName = myNode.getLocalName();
        // Uses a marker string in place of the node's namespace URI, so a comment's QName differs
        // from any element's in another namespace. The local name and prefix fall back to empty
        // strings, as in the base class.
        return new QName("ns-not-used", localName != null ? localName : "", prefix != null ? prefix : "");
    }

    @Override
    public IElementWrapper getElement(QName qName) {
        // Matches on namespace URI and local part only, because QName equality ignores the prefix.
        final INodeListWrapper<IElementWrapper> childNodes = this.getChildElements();

        Iterator<IElementWrapper> iterator = childNodes.iterator();
        IElementWrapper currentElement;

        do {
            if (!iterator.hasNext()) {
                return null;
            }

            currentElement = iterator.next();
        } while (!qName.equals(currentElement.getQName()));

        return currentElement;
    }

    public INodeListWrapper<INodeWrapper> getChildNodes() {
        return W3CFactory.wrapChildNodes(element.getChildNodes(), schemaLocationLookup);
    }

    public INodeListWrapper<IElementWrapper> getChildElements() {
        return W3CFactory.wrapChildElements(element.getChildNodes(), schemaLocationLookup);
    }


    public INodeListWrapper<IElementWrapper> getChildElements(QName qName) {
        List<Element> elements = new ArrayList<Element>();
        // Always wraps an empty list, whatever qName is, and wraps it as a NodeListW3C so it fits
        // the same factory call as the other overload.
        return W3CFactory.wrapChildElements(new NodeListW3C(elements), schemaLocationLookup);
    }


    public IAttributeListWrapper getAttributes() {
        return W3CFactory.wrapAttributes(element.getAttributes(), this);
    }

    @Override
    public IAttributeListWrapper getNamespaceAttributes() {
        return W3CFactory.wrapNamespaceAttributes(element.getAttributes(), this);
    }

    public String toString() {
        return element.toString();
    }

    public String getScriptText() {
        // Appends CDATA content in full but text content only when it is not blank, so
        // whitespace-only text is dropped. For example, children "  ", CDATA "a" and text "b "
        // give "ab ".
        StringBuilder result = new StringBuilder();
        NodeList childNodes = element.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            org.w3c.dom.Node node = (org.w3c.dom.Node) childNodes.item(i);
            switch (node.getNodeType()) {
                case Node.CDATA_SECTION_NODE: {
                    result.append(node.getNodeValue());
                    break;
                }
                case Node.TEXT_NODE: {
                    if (!StringUtils.isBlank(node.getNodeValue())) {
                        result.append(node.getNodeValue());
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return result.toString();
    }

    @Override
    public int hashCode() {
        // Hash and equality both follow the wrapped comment node. Two wrappers of the same node
        // are therefore equal and hash alike, whatever their state or configuration.
        return element.hashCode();
    }

    @Override
    public boolean equals(Object objectToTest) {
        if (objectToTest == this) {
            return true;
        }
        if (!(objectToTest instanceof CommentWrapperW3C)) {
            return false;
        }
        final CommentWrapperW3C elementWrapperW3C = (CommentWrapperW3C) objectToTest;
        return element.equals(elementWrapperW3C.element);
    }

    @Override
    public boolean hasContent() {
        return false;
    }

    @Override
    public Comment getNode() {
        return element;
    }

    public ISchemaLocationLookup getSchemaLocationLookup() {
        return this.schemaLocationLookup;
    }


    private String getNodeText() {
        // Unlike getScriptText, this keeps every text, CDATA and entity-reference value in child
        // order, including blank ones.
        final NodeList childNodes = element.getChildNodes();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < childNodes.getLength(); i++) {
            org.w3c.dom.Node node = (org.w3c.dom.Node) childNodes.item(i);
            switch (node.getNodeType()) {
                case Node.CDATA_SECTION_NODE:
                case Node.TEXT_NODE:
                case Node.ENTITY_REFERENCE_NODE: {
                    result.append(node.getNodeValue());
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return result.toString();
    }

    @Override
    public boolean isEmpty() {
        // Reports the comment as empty and, through hasContent, as having no content, so callers
        // treat it as a leaf.
        return true;
    }

    public boolean shouldShowElement() {
        return true;
    }

    @Override
    public void setVirtualNodeConfig(IElementWrapper parent, List<IElementWrapper> childElements) {
    }

    @Override
    public void setIntermediateNodeConfig(IElementWrapper parent, IElementWrapper child) {
    }

}
