// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import java.util.Objects;

import org.mule.common.metadata.datatype.DataType;

public class DefaultParameterizedMapMetaDataModel extends AbstractMetaDataModel implements ParameterizedMapMetaDataModel {

  private final MetaDataModel keyModel;
  private final MetaDataModel valueModel;
  private final String name;

  public DefaultParameterizedMapMetaDataModel(MetaDataModel keyModel, MetaDataModel valueModel) {
    this(keyModel, valueModel, DataType.MAP.getDefaultImplementationClass());
  }

  public DefaultParameterizedMapMetaDataModel(MetaDataModel keyModel, MetaDataModel valueModel, String name) {
    super(DataType.MAP);
    this.keyModel = keyModel;
    this.valueModel = valueModel;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public MetaDataModel getKeyMetaDataModel() {
    return keyModel;
  }

  public MetaDataModel getValueMetaDataModel() {
    return valueModel;
  }

  @Override
  public boolean equals(Object other) {
    return super.equals(other) && Objects.equals(keyModel, ((DefaultParameterizedMapMetaDataModel) other).keyModel)
        && Objects.equals(valueModel, ((DefaultParameterizedMapMetaDataModel) other).valueModel);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), keyModel, valueModel);
  }
}
