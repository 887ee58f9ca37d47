// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import java.util.Arrays;
import java.util.Objects;

import org.mule.common.metadata.datatype.DataType;

/** A text value taken from a fixed list. */
public class DefaultEnumMetaDataModel extends DefaultSimpleMetaDataModel {

  private final String[] values;

  public DefaultEnumMetaDataModel(String[] values) {
    super(DataType.ENUM);
    this.values = values.clone();
  }

  @Override
  public boolean equals(Object other) {
    return super.equals(other) && Arrays.equals(values, ((DefaultEnumMetaDataModel) other).values);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), Arrays.hashCode(values));
  }
}
