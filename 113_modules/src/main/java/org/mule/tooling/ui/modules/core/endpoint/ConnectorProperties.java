package org.mule.tooling.ui.modules.core.endpoint;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * The connector's identification: the unique name it is referenced by, kept under "name".
 */
public class ConnectorProperties
{
  public static final String CONNECTOR_NAME = "name";

  private String name;

  public void loadFrom(PropertyCollectionMap props)
  {
    setName(props.getProperty(CONNECTOR_NAME, ""));
  }

  public void saveTo(PropertyCollectionMap props)
  {
    props.addProperty(CONNECTOR_NAME, getName());
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }
}
