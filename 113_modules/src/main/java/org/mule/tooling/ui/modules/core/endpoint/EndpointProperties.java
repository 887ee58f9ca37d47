/*
 * Holds an endpoint's connector reference, address and exchange pattern, and moves them to and
 * from a PropertyCollectionMap. The three PROP_ constants are the keys shared by both directions
 * and by the other endpoint helpers.
 */
package org.mule.tooling.ui.modules.core.endpoint;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class EndpointProperties
{
  public static final String PROP_CONN_REF = "endpoint.connector.ref";
  
  public static final String PROP_ADDRESS = "endpoint.address";
  
  public static final String PROP_EXCHANGE_PATTERN = "endpoint.exchange.pattern";
  
  /**
   * The three fields start as null and stay null until loadFrom or a setter assigns them.
   */
  private String connectorRef;
  
  private String exchangePattern;
  
  private String address;
  
  public void loadFrom(PropertyCollectionMap props)
  {
    // Each key is read with "" as its fallback argument, so a freshly loaded instance holds
    // strings, not nulls.
    setConnectorRef(props.getProperty(PROP_CONN_REF, ""));
    setAddress(props.getProperty(PROP_ADDRESS, ""));
    setExchangePattern(props.getProperty(PROP_EXCHANGE_PATTERN, ""));
  }
  
  public void saveTo(PropertyCollectionMap props)
  {
    // All three keys are written even when a value is empty or null. Absent values are not skipped
    // here, unlike in the XML helper.
    props.addProperty(PROP_CONN_REF, getConnectorRef());
    props.addProperty(PROP_ADDRESS, getAddress());
    props.addProperty(PROP_EXCHANGE_PATTERN, getExchangePattern());
  }

  public String getConnectorRef()
  {
    return connectorRef;
  }

  public void setConnectorRef(String connectorRef)
  {
    this.connectorRef = connectorRef;
  }

  public String getAddress()
  {
    return address;
  }

  public void setAddress(String address)
  {
    this.address = address;
  }

  public String getExchangePattern()
  {
    return exchangePattern;
  }

  public void setExchangePattern(String exchangePattern)
  {
    this.exchangePattern = exchangePattern;
  }
}
