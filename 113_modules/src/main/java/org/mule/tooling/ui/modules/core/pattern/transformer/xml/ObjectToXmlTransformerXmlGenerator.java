/*
 * Supplies the object-to-xml variant of the XML transformer generator: the element name in the
 * Mule XML namespace, the properties class to read, and an acceptMuleMessage attribute.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.xml;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;
import org.mule.tooling.core.generator.IMuleNamespaces;

public class ObjectToXmlTransformerXmlGenerator extends
		BaseXmlTransformerXmlGenerator {

	@Override
	protected Element createXmlTransformerElement() {
		return DocumentHelper.createElement(new QName("object-to-xml-transformer", IMuleNamespaces.NS_XML));
	}

	@Override
	protected BaseXmlTransformerProperties createXmlTransformerProperties() {
		// Returning this subclass lets its loadFrom pick up acceptMuleMessage for the attribute
		// step below.
		return new ObjectToXmlTransformerProperties();
	}
    
    @Override
    protected void addSpecificTransformerAttributes(
            Element xmlTransformerElement,
            BaseXmlTransformerProperties baseXmlTransfProps) {
        
        // The parameter is typed as the base class, so the flag is written only for this subclass,
        // as "true" or "false" text.
        if (baseXmlTransfProps instanceof ObjectToXmlTransformerProperties) {
            ObjectToXmlTransformerProperties otxProps = (ObjectToXmlTransformerProperties) baseXmlTransfProps;
            addStringAttribute(xmlTransformerElement, "acceptMuleMessage", String.valueOf(otxProps.getAcceptMuleMessage()));
        }
    }

}
