/*
 * Base class for wrappers around a W3C DOM Node. It stores the node and builds a QName from the
 * node's namespace URI, local name and prefix. It maps the DOM's short node-type codes onto
 * NodeType and passes value writes straight to the node. Subclasses supply the name, text and
 * parent.
 */
package org.mule.tooling.core.dom.w3c.impl;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.mule.tooling.core.dom.INodeWrapper;
import org.mule.tooling.core.dom.NodeType;
import org.w3c.dom.Node;

public abstract class AbstractNodeWrapperW3C implements INodeWrapper {

    private Node node;
    /**
     * Capacity 5 with load factor 1 holds the five entries below without rehashing. Any node type
     * not listed here, such as a document or processing instruction, has no entry, so getNodeType
     * returns null for it.
     */
    private static final Map<Short, NodeType> typesMap = new HashMap<Short, NodeType>(5, 1);

    static {
        typesMap.put(Node.ELEMENT_NODE, NodeType.ELEMENT);
        typesMap.put(Node.ATTRIBUTE_NODE, NodeType.ATTRIBUTE);
        typesMap.put(Node.TEXT_NODE, NodeType.TEXT);
        typesMap.put(Node.CDATA_SECTION_NODE, NodeType.CDATA);
        typesMap.put(Node.COMMENT_NODE, NodeType.COMMENT);
    }

    protected AbstractNodeWrapperW3C(Node node) {
        this.node = node;
    }

    public Node getNode() {
        return this.node;
    }

    @Override
    public QName getQName() {
        Node myNode = this.getNode();
        String prefix = myNode.getPrefix();
        String localName = myNode.getLocalName();
        // A null local name or prefix becomes an empty string because QName rejects null for both
        // of those. A null namespace URI is allowed, and QName stores it as the empty namespace.
        return new QName(myNode.getNamespaceURI(), localName != null ? localName : "", prefix != null ? prefix : "");
    }

    @Override
    public NodeType getNodeType() {
        return typesMap.get(this.getNode().getNodeType());
    }

    @Override
    public void setNodeValue(String property) {
        this.getNode().setNodeValue(property);
    }
}
