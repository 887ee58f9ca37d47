/*
 * Wraps a DOM CDATA section, which has no name, QName or tag name. It exposes the section's raw
 * content as text. Its parent element is re-wrapped through W3CFactory with the stored
 * schema-location lookup.
 */
package org.mule.tooling.core.dom.w3c.impl;

import javax.xml.namespace.QName;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;

/**
 * This will wrap a w3c CDATASection
 */
public class CDATAWrapperW3C extends AbstractNodeWrapperW3C {
    private CDATASection element;
    private ISchemaLocationLookup schemaLocationLookup;


    public CDATAWrapperW3C(CDATASection element, ISchemaLocationLookup schemaLocationLookup) {
        super(element);
        this.element = element;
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
        // getNodeValue returns the section's content without the CDATA delimiters.
        return this.element.getNodeValue();
    }

    @Override
    public IElementWrapper getParent() {
        // Expects the section to sit directly under an Element, because the parent is cast without
        // a check. BaseNodeWrapperW3C tests the parent for null first; this method does not.
        return W3CFactory.wrapLinkedElement((Element) this.element.getParentNode(), schemaLocationLookup);
    }


}
