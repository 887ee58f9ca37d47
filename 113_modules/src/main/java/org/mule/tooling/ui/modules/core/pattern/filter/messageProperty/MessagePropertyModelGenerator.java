/*
 * Reads the pattern, caseSensitive and scope attributes of a message-property filter element into
 * the property map, under the same keys that MessagePropertyFilterProperties loads. This is the
 * reverse of what MessagePropertyXmlGenerator writes.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.messageProperty;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.pattern.filter.BaseFilterModelGenerator;

public class MessagePropertyModelGenerator extends BaseFilterModelGenerator {
  @Override
  protected void generateWith(Element muleModel, PropertyCollectionMap props) {
    // The base class records the shared filter attributes before the three specific ones.
    super.generateWith(muleModel, props);

    // pattern
    Attribute pattern = muleModel.attribute("pattern");
    props.addProperty(MessagePropertyFilterProperties.FILTER_MESSAGE_PROP_PATTERN, pattern);
    
    // case sensitive
    Attribute caseSensitive = muleModel.attribute("caseSensitive");
    props.addProperty(MessagePropertyFilterProperties.FILTER_MESSAGE_PROP_CASE_SENSITIVE, caseSensitive);
    
    // scope
    Attribute scope = muleModel.attribute("scope");
    props.addProperty(MessagePropertyFilterProperties.FILTER_MESSAGE_PROP_SCOPE, scope);    
  }
}
