package org.mule.tooling.core.dom;

import javax.xml.namespace.QName;

/**
 * Wrapper interface for a DOM node (a {@link org.dom4j.Element},
 * {@link org.dom4j.Attribute} or {@link org.dom4j.Text} node.
 * 
 */
public interface INodeWrapper {

    /**
     * Returns the unqualified name of the node.
     * 
     * @return the unqualified name.
     */
    String getName();

    /**
     * Returns the fully qualified name, using the appropiate namespace.
     * 
     * @return the fully qualified name.
     */
    QName getQName();

    /**
     * Returns the qualified name of this element, by appending prefix, in case there's a prefix, to the
     * unqualified name of this node.
     * 
     * @return the qualified name of the node.
     */
    String getTagName();

    /**
     * Returns the text value of a content (CDATA, text or comment node).
     * 
     * @return the content string
     */
    String getText();

    /**
     * It is the node type (COMMENT, CDATA, TEXT, ATTRIBUTE, ELEMENT)
     * 
     * @return the type of node
     */
    NodeType getNodeType();

    /**
     * Returns the element that contains this node.
     * 
     * @return the element which is this node's parent.
     */
    IElementWrapper getParent();

    /**
     * Sets the value of this node. In general it is useless, except for some nodes as attributes and text.
     * 
     * @param value
     *            of the node.
     */
    void setNodeValue(String value);
}
