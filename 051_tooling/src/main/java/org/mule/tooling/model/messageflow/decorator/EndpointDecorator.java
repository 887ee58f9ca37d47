/*
 * Reads the wrapped endpoint's properties to classify its exchange pattern and whether it takes
 * part in the response. fireExchangePatternChanged lets callers broadcast an "exchangePattern"
 * event.
 */
package org.mule.tooling.model.messageflow.decorator;

import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;

public class EndpointDecorator extends EntityDecorator<EndpointNode> {
  public static final String PROP_EXCHANGE_PATTERN = "exchangePattern";

  public EndpointDecorator(EndpointNode entity) {
    super(entity);
  }

  private String getPropertyValue(String property) {
    EndpointNode entity = getEntity();
    // The lookup map is rebuilt from the entity's current properties on every call, so each getter
    // sees the latest values.
    PropertyCollectionMap props = new PropertyCollectionMap(
                                                            PropertiesUtils
                                                                .excludeEmptyProperties(PropertiesUtils
                                                                    .toWritablePropertyCollection(entity.getProperties())));
    // A property that is absent from the map yields null.
    return props.getProperty(property, null);
  }

  public String getExchangePattern() {
    return getPropertyValue("exchange-pattern");
  }

  public boolean isRequestResponseMEP() {
    // A null or unrecognised pattern makes both this and isOneWayMEP false.
    return "request-response".equals(getExchangePattern());
  }

  public boolean isOneWayMEP() {
    return "one-way".equals(getExchangePattern());
  }

  public boolean isResponseParticipant() {
    // parseBoolean gives true only for "true", ignoring case, and false for null or any other
    // text.
    return Boolean.parseBoolean(getPropertyValue("response-participant"));
  }

  public void fireExchangePatternChanged() {
    fireEvent(PROP_EXCHANGE_PATTERN);

  }
}
