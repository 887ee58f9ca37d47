// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import java.util.Objects;

import org.mule.common.metadata.datatype.DataType;

public class DefaultListMetaDataModel extends AbstractMetaDataModel implements ListMetaDataModel {

  private final MetaDataModel elementModel;
  private final boolean array;

  public DefaultListMetaDataModel(MetaDataModel elementModel) {
    this(elementModel, false);
  }

  public DefaultListMetaDataModel(MetaDataModel elementModel, boolean array) {
    super(DataType.LIST);
    this.elementModel = elementModel;
    this.array = array;
  }

  public MetaDataModel getElementModel() {
    return elementModel;
  }

  public boolean isArray() {
    return array;
  }

  @Override
  public boolean equals(Object other) {
    return super.equals(other) && array == ((DefaultListMetaDataModel) other).array
        && Objects.equals(elementModel, ((DefaultListMetaDataModel) other).elementModel);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), elementModel, array);
  }
}
