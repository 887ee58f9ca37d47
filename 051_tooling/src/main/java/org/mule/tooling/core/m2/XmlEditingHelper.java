package org.mule.tooling.core.m2;

import org.w3c.dom.Node;

public class XmlEditingHelper {

    private final Node node;
    private final XmlEditingHelper parent;

    public XmlEditingHelper(Node node){
        this(null, node);
    }

    public XmlEditingHelper(XmlEditingHelper parent, Node node){
        this.parent = parent;
        this.node = node;
    }

    /**
     * Reuses the last existing child with this name, so repeated calls never duplicate it.
     */
    public XmlEditingHelper getOrCreateElement(String tagName){
        Node element = PomDOMUtils.getOrCreateChild(this.node, tagName);
        return new XmlEditingHelper(this, element);
    }

    /**
     * Always appends a new element, even if one with this name already exists.
     */
    public XmlEditingHelper createElement(String tagName){
        Node element = PomDOMUtils.appendNewChild(this.node, tagName);
        return new XmlEditingHelper(this, element);
    }

    public boolean hasChild(String tangName){
        Node child = PomDOMUtils.getChild(this.node, tangName);
        return child != null;
    }

    /**
     * Returns the parent helper so a chain can climb back up the tree. For a root helper this is
     * null.
     */
    public XmlEditingHelper setValue(String value){
        this.node.setTextContent(value);
        return parent;
    }

    public Node getNode(){
        return this.node;
    }

    /**
     * The node the XPath expression (relative to this one, "pom" standing for the pom namespace) selects; null
     * when it selects nothing.
     */
    public XmlEditingHelper findChild(String xpathExpression) throws javax.xml.xpath.XPathExpressionException {
        Node child = PomDOMUtils.evaluate(xpathExpression, this.node);
        return child != null ? new XmlEditingHelper(this, child) : null;
    }

    /**
     * The child with the name; when missing, a new one placed before the first child named beforeTagName (or last
     * when there is none).
     */
    public XmlEditingHelper getOrCreateElementBeforeNode(String tagName, String beforeTagName) {
        Node existing = PomDOMUtils.getChild(this.node, tagName);
        if (existing != null) {
            return new XmlEditingHelper(this, existing);
        }
        Node before = PomDOMUtils.getFirstChild(this.node, beforeTagName);
        Node element = before != null ? PomDOMUtils.insertBeforeNode(this.node, before, tagName)
            : PomDOMUtils.appendNewChild(this.node, tagName);
        return new XmlEditingHelper(this, element);
    }

    public boolean hasChildElements() {
        org.w3c.dom.NodeList children = this.node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes this node from its parent; returns the parent helper.
     */
    public XmlEditingHelper remove() {
        Node parentNode = this.node.getParentNode();
        if (parentNode != null) {
            parentNode.removeChild(this.node);
        }
        return parent;
    }
}
