/*
 * Sets, replaces or removes a namespace-qualified attribute on a DOM element, matching it by
 * namespace URI and local part, and can declare its namespace on the document root. Unlike the
 * by-name action, addNamespace passes the QName on as given, without checking its prefix or URI
 * against the lookup.
 */
package org.mule.tooling.core.dom.w3c.impl.actions.impl;

import javax.xml.namespace.QName;

import org.eclipse.wst.xml.core.internal.document.AttrImpl;
import org.mule.tooling.core.dom.QNameUtils;
import org.mule.tooling.core.dom.w3c.impl.W3CNodeUtils;
import org.mule.tooling.core.dom.w3c.impl.actions.IAddAttributeAction;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;

public class AddAttributeByQNameAction implements IAddAttributeAction {

	private final Element element;
	private final QName name;
	private final String value;
	private final ISchemaLocationLookup schemaLocationLookup;

	private static final String NEW_LINE = "\n";
	private static final String XML_NEW_LINE = "&#10;";
	private static final String CHARACTER_CARRIAGE_RETURN = "\r";

	public AddAttributeByQNameAction(Element element, QName name, String value, 
			ISchemaLocationLookup schemaLocationLookup) {
		this.element = element;
		this.name = name;
		this.value = value;
		this.schemaLocationLookup = schemaLocationLookup;
	}

	/**
	 * A null value removes an existing attribute and returns false. Any non-null value sets the
	 * attribute under its qualified name and returns true.
	 */
	public boolean addAttribute() {
		
		boolean added = false;
		
		String namespaceURI = name.getNamespaceURI();
		String localPart = name.getLocalPart();
		Attr attribute = element.getAttributeNodeNS(namespaceURI, localPart);
		if (attribute != null && value == null) {
			element.getAttributes().removeNamedItemNS(namespaceURI, localPart);
		} else if (value != null) {
			
			//Store line breaks as character references so they are kept when the source is saved
			element.setAttributeNS(namespaceURI, QNameUtils.toQualifiedName(name), value);
			// The node is read back by URI and local part, so the prefix written with the
			// qualified name plays no part in finding it.
			Attr attr = element.getAttributeNodeNS(namespaceURI, localPart);
            // The source value drops "\r" and stores "\n" as "&#10;", so "a\r\nb" becomes
            // "a&#10;b".
            if(attr instanceof AttrImpl){
            	((AttrImpl) attr).setValueSource(attr.getValue().replace(CHARACTER_CARRIAGE_RETURN, "").replace(NEW_LINE, XML_NEW_LINE));
            	element.setAttributeNodeNS(attr);
            }
            added = true;
		}
		
		return added;
	}

	public void addNamespace() {
		// The declaration goes on the owner document's root element, not on the element that holds
		// the attribute.
		Element rootElement = element.getOwnerDocument().getDocumentElement();
		W3CNodeUtils.addNamespace(rootElement, name, schemaLocationLookup);
	}

}
