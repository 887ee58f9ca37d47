/*
 * Builds the UI model of a Jersey pattern node from its Mule XML element. The class attribute of a
 * child component element becomes the resource class property. The node's properties are then
 * replaced by this new collection.
 */
package org.mule.tooling.ui.modules.core.pattern.jersey;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.QName;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class JerseyModelGenerator implements IModelGenerator {

    public void generate(Element muleModel, MessageFlowEntity uiModel) {
        PatternNode pattern = (PatternNode) uiModel;
        PropertyCollectionMap props = new PropertyCollectionMap();
        Element component = muleModel.element(new QName("component", IMuleNamespaces.NS_MULE));
        // Without a component child, the node gets an empty property collection.
        if (component != null) {
            Attribute clazz = component.attribute("class");
            props.addProperty(JerseyProperties.PROP_RESOURCE_CLASS, clazz);
        }
        pattern.setProperties(props.asPropertyCollection());
    }
}
