// Stand-in for outside code: the runtime API's value with its data type.
package org.mule.runtime.api.metadata;

public class TypedValue<T> {

  private final T value;
  private final DataType dataType;

  public TypedValue(T value, DataType dataType) {
    this.value = value;
    this.dataType = dataType != null ? dataType : DataType.fromObject(value);
  }

  public T getValue() {
    return value;
  }

  public DataType getDataType() {
    return dataType;
  }

  public static <T> TypedValue<T> of(T value) {
    return new TypedValue<>(value, DataType.fromObject(value));
  }
}
