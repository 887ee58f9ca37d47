/*
 * Builds the UI properties of a component node from its XML element, storing the class name and
 * whether the component is a singleton, then replaces the node's properties with them.
 */
package org.mule.tooling.ui.modules.core.pattern.component;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.QName;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * Generate the UI model from the XML.
 *
 *
 */
public class ComponentModelGenerator implements IModelGenerator {

    @SuppressWarnings("unchecked")
    public void generate(Element muleModel, MessageFlowEntity uiModel) {
        PatternNode pattern = (PatternNode) uiModel;
        PropertyCollectionMap props = new PropertyCollectionMap();
        // A nested singleton-object child marks a singleton and carries the class; otherwise the
        // class is read from the component element itself. For example, a component element with
        // class a.B and no children gives class a.B and singleton false.
        Element singleton = (Element) muleModel.element(new QName("singleton-object", IMuleNamespaces.NS_MULE));
        if (singleton != null) {
            Attribute clazz = singleton.attribute("class");
            props.addProperty(ComponentProperties.PROP_CLASS_NAME, clazz);
            props.addProperty(ComponentProperties.PROP_SINGLETON, String.valueOf(true));
        } else {
            // A missing class attribute yields null, which is passed on to addProperty as is.
            Attribute clazz = muleModel.attribute("class");
            props.addProperty(ComponentProperties.PROP_CLASS_NAME, clazz);
            props.addProperty(ComponentProperties.PROP_SINGLETON, String.valueOf(false));
        }
        pattern.setProperties(props.asPropertyCollection());
    }

}
