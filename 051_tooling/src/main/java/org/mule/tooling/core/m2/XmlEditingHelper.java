package org.mule.tooling.maven.utils;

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
}
