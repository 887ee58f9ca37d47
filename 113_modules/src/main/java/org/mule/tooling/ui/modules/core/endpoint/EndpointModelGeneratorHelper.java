/*
 * Copies the standard endpoint attributes from a dom4j element into a property map under the
 * EndpointProperties keys.
 */
package org.mule.tooling.ui.modules.core.endpoint;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class EndpointModelGeneratorHelper
{
  public static void addStandardEndpointProperties(Element muleModel, PropertyCollectionMap props)
  {
    Attribute connRef = muleModel.attribute("connector-ref");
    props.addProperty(EndpointProperties.PROP_CONN_REF, connRef);
    Attribute address = muleModel.attribute("address");
    props.addProperty(EndpointProperties.PROP_ADDRESS, address);
    Attribute exchange = muleModel.attribute("exchange-pattern");
    props.addProperty(EndpointProperties.PROP_EXCHANGE_PATTERN, exchange);
  }
}
