// Stand-in for outside code: org.mule.weave.v2.runtime.SimpleDataWeaveValue, with the members its callers use.
package org.mule.weave.v2.runtime;

/** A string, number, boolean or null. */
public class SimpleDataWeaveValue extends DataWeaveValue {

  private final Object value;

  public SimpleDataWeaveValue(Object value, DataWeaveNameValue[] attributes) {
    super(attributes);
    this.value = value;
  }

  public String valueAsString() {
    return String.valueOf(value);
  }

  @Override
  public int typeOf() {
    return value == null ? DataWeaveValueTypes.Null() : value instanceof Number ? DataWeaveValueTypes.Number()
        : value instanceof Boolean ? DataWeaveValueTypes.Boolean() : DataWeaveValueTypes.String();
  }

  @Override
  public String typeName() {
    return value == null ? "Null" : value instanceof Number ? "Number" : value instanceof Boolean ? "Boolean" : "String";
  }
}
