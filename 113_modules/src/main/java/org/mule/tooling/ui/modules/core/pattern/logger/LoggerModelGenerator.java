/*
 * Copies the message, level and category attributes of a logger XML element into a new property
 * map and installs that map on the matching flow node, the reverse of what LoggerXmlGenerator
 * writes.
 */
package org.mule.tooling.ui.modules.core.pattern.logger;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * Read XML model data from existing element attributes.
 */
public class LoggerModelGenerator implements IModelGenerator {

  public void generate(Element muleModel, MessageFlowEntity uiModel) {

    PropertyCollectionMap props = new PropertyCollectionMap();
    // The UI entity must be a MessageFlowNode; any other type makes this cast throw
    // ClassCastException.
    MessageFlowNode node = (MessageFlowNode) uiModel;
    Attribute message = muleModel.attribute("message");
    props.addProperty(LoggerProperties.LOGGER_MESSAGE, message);
    Attribute level = muleModel.attribute("level");
    props.addProperty(LoggerProperties.LOGGER_LEVEL, level);
    Attribute category = muleModel.attribute("category");
    props.addProperty(LoggerProperties.LOGGER_CATEGORY, category);
    node.setProperties(props.asPropertyCollection());
  }
}
