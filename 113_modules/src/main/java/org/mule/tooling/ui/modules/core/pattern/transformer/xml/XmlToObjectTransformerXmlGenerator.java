/*
 * Supplies the xml-to-object variant of the XML transformer generator: an
 * xml-to-object-transformer element in the Mule XML namespace and the plain properties class, with
 * no extra attributes.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.xml;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;
import org.mule.tooling.core.generator.IMuleNamespaces;

public class XmlToObjectTransformerXmlGenerator extends
		BaseXmlTransformerXmlGenerator {

	@Override
	protected Element createXmlTransformerElement() {
		return DocumentHelper.createElement(new QName("xml-to-object-transformer",
				IMuleNamespaces.NS_XML));
	}

	@Override
	protected BaseXmlTransformerProperties createXmlTransformerProperties() {
		// Its properties hold only the shared fields.
		return new XmlToObjectTransformerProperties();
	}

	@Override
	protected void addSpecificTransformerAttributes(
			Element xmlTransformerElement,
			BaseXmlTransformerProperties baseXmlTransfProps) {
		// No specific attributes
	}

}
