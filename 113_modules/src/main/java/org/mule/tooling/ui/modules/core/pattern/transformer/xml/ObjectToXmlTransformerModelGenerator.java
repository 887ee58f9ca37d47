/*
 * Reads the acceptMuleMessage attribute from a Mule XML element into the node's property map.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.xml;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class ObjectToXmlTransformerModelGenerator extends
        BaseXmlTransformerModelGenerator {

    @Override
    protected void generateWith(Element muleModel, PropertyCollectionMap props) {
        // Base generation runs first, so the shared XML transformer properties are already in
        // props before this adds its own key.
        super.generateWith(muleModel, props);

        // Get Object to Xml transformer attributes
        Attribute acceptMuleMessage = muleModel.attribute("acceptMuleMessage");

        // --- Add properties
        props.addProperty(ObjectToXmlTransformerProperties.PROP_XML_ACCEPT_MULE_MSG, acceptMuleMessage);
    }
}
