/*
 * Sets, replaces or removes an attribute on a DOM element, finding it by its plain name. When that
 * name carries a prefix, the lookup resolves the prefix to a namespace URI, so the namespace can
 * be declared on the document root. addAttribute and addNamespace read only the constructor's
 * fields and change none of them, so each can be called on its own.
 */
package org.mule.tooling.core.dom.w3c.impl.actions.impl;

import javax.xml.namespace.QName;

import org.eclipse.wst.xml.core.internal.document.AttrImpl;
import org.mule.tooling.core.dom.w3c.impl.W3CNodeUtils;
import org.mule.tooling.core.dom.w3c.impl.actions.IAddAttributeAction;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;

public class AddAttributeByNameAction implements IAddAttributeAction {

	private final Element element;
	private final String attributeName;
	private final String value;
	private ISchemaLocationLookup schemaLocationLookup;
	
	private static final String XML_NEW_LINE = "&#10;";
	
	private static final String NEW_LINE = "\n";

	private static final String CHARACTER_CARRIAGE_RETURN = "\r";

	public AddAttributeByNameAction(Element element, String attributeName, String value,
			ISchemaLocationLookup schemaLocationLookup) {
		this.element = element;
		this.attributeName = attributeName;
		this.value = value;
		this.schemaLocationLookup = schemaLocationLookup;
	}

	/**
	 * A null value removes an existing attribute but still returns false, and a null value with no
	 * attribute does nothing. Any non-null value, even an empty one, sets the attribute and
	 * returns true.
	 */
	public boolean addAttribute() {
		
		boolean added = false;
		
		Attr attribute = element.getAttributeNode(attributeName);
		if (attribute != null && value == null) {
			element.getAttributes().removeNamedItem(attributeName);
		} else if (value != null) {
			
			//Store line breaks as character references so they are kept when the source is saved
			element.setAttribute(attributeName, value);
			Attr attr = element.getAttributeNode(attributeName);
            // The source text drops carriage returns and turns newlines into character references.
            // For example, "a\r\nb" is stored as "a&#10;b".
            if(attr instanceof AttrImpl){
            	((AttrImpl) attr).setValueSource(attr.getValue().replace(CHARACTER_CARRIAGE_RETURN, "").replace(NEW_LINE, XML_NEW_LINE));
            	element.setAttributeNode(attr);
            }
            added = true;
		}
		
		return added;
	}
	
	public void addNamespace() {
		// Only a colon after the first character counts as a prefix: "doc:name" gives prefix "doc"
		// and local part "name", while ":name" or "name" declare nothing.
		int indexOfColon = attributeName.indexOf(':');
        boolean hasPrefix = indexOfColon > 0;
        if(hasPrefix) {
        	String prefix = attributeName.substring(0, indexOfColon);
        	String namespaceUri = schemaLocationLookup.getNamespaceUriByPrefix(prefix);
        	// A prefix the lookup does not know yields null, and then no namespace is declared.
        	if(namespaceUri != null) {
        		String localPart = attributeName.substring(indexOfColon + 1);
				Element rootElement = element.getOwnerDocument().getDocumentElement();
				QName qName = new QName(namespaceUri, localPart, prefix);
				W3CNodeUtils.addNamespace(rootElement, qName, schemaLocationLookup);
        	}
        }
	}

}
