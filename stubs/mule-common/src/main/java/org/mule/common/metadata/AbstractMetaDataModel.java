// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.mule.common.metadata.datatype.DataType;

public abstract class AbstractMetaDataModel implements MetaDataModel {

  private final DataType dataType;
  private String implementationClass;
  private final List<MetaDataModelProperty> properties = new ArrayList<>();

  protected AbstractMetaDataModel(DataType dataType) {
    this.dataType = dataType;
    this.implementationClass = dataType.getDefaultImplementationClass();
  }

  public DataType getDataType() {
    return dataType;
  }

  public String getImplementationClass() {
    return implementationClass;
  }

  public void setImplementationClass(String implementationClass) {
    this.implementationClass = implementationClass;
  }

  public List<MetaDataModelProperty> getProperties() {
    return properties;
  }

  public boolean addProperty(MetaDataModelProperty property) {
    return !properties.contains(property) && properties.add(property);
  }

  @Override
  public boolean equals(Object other) {
    return other != null && other.getClass() == getClass() && dataType == ((AbstractMetaDataModel) other).dataType
        && Objects.equals(implementationClass, ((AbstractMetaDataModel) other).implementationClass);
  }

  @Override
  public int hashCode() {
    return Objects.hash(dataType, implementationClass);
  }
}
