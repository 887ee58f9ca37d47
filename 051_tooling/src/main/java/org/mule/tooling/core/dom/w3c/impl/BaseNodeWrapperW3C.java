/*
 * Fallback wrapper for a DOM node that has no name: its name, QName and tag name are all null. Its
 * text is the node's full text content. Its parent is re-wrapped as a linked element through
 * W3CFactory, using the schema-location lookup held here.
 */
package org.mule.tooling.core.dom.w3c.impl;

import javax.xml.namespace.QName;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This will wrap a w3c Node
 */
public class BaseNodeWrapperW3C extends AbstractNodeWrapperW3C {

    /**
     * Used only to wrap the parent node.
     */
    private ISchemaLocationLookup schemaLocationLookup;


    public BaseNodeWrapperW3C(Node node, ISchemaLocationLookup schemaLocationLookup) {
        super(node);
        this.schemaLocationLookup = schemaLocationLookup;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public QName getQName() {
        return null;
    }

    @Override
    public String getTagName() {
        return null;
    }

    @Override
    public String getText() {
        return this.getNode().getTextContent();
    }

    @Override

    public IElementWrapper getParent() {
        // Assumes any parent is an Element, because the cast fails for any other node type. A node
        // with no parent gives null.
        return this.getNode().getParentNode() != null ? W3CFactory.wrapLinkedElement((Element) this.getNode().getParentNode(), schemaLocationLookup) : null;
    }


}
