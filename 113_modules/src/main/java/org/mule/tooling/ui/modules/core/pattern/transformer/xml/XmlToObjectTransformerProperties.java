/*
 * Plain subclass of the shared XML transformer properties, used by the xml-to-object page and
 * generator.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.xml;

public class XmlToObjectTransformerProperties extends
		BaseXmlTransformerProperties {

	public XmlToObjectTransformerProperties() {
	}

}
