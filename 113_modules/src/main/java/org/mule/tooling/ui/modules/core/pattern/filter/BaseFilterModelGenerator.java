/*
 * Reads a filter element of the Mule configuration back into the UI model. generate builds a fresh
 * property map, lets generateWith copy attributes into it, and replaces the node's whole property
 * collection with the result.
 */
package org.mule.tooling.ui.modules.core.pattern.filter;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class BaseFilterModelGenerator implements IModelGenerator {

    @Override
    public void generate(Element muleModel, MessageFlowEntity uiModel) {
        PropertyCollectionMap props = new PropertyCollectionMap();
        MessageFlowNode global = (MessageFlowNode) uiModel;

        generateWith(muleModel, props);

        global.setProperties(props.asPropertyCollection());
    }

    /**
     * Hook for subclasses; the override shown calls super first, so the name attribute is kept
     * alongside its own.
     */
    protected void generateWith(Element muleModel, PropertyCollectionMap props) {
        Attribute name = muleModel.attribute("name");
        props.addProperty("name", name);
    }

}
