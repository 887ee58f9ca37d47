/*
 * Writes endpoint properties onto a dom4j element as attributes, using the same attribute names
 * the model helper reads.
 */
package org.mule.tooling.ui.modules.core.endpoint;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;

public class EndpointXmlGeneratorHelper
{
  public static void addStandardEndpointProperties(Element endpointElement, EndpointProperties props)
  {
    if (!StringUtils.isEmpty(props.getConnectorRef()))
    {
      endpointElement.addAttribute("connector-ref", props.getConnectorRef());
    }
    if (!StringUtils.isEmpty(props.getAddress()))
    {
      endpointElement.addAttribute("address", props.getAddress());
    }
    if (!StringUtils.isEmpty(props.getExchangePattern()))
    {
      endpointElement.addAttribute("exchange-pattern", props.getExchangePattern());
    }
  }
}
