// Stand-in for outside code: org.mule.weave.v2.runtime.ArrayDataWeaveValue, with the members its callers use.
package org.mule.weave.v2.runtime;

import scala.Option;

/** An array: its elements in order. */
public class ArrayDataWeaveValue extends DataWeaveValue {

  private final DataWeaveValue[] elements;

  public ArrayDataWeaveValue(DataWeaveValue[] elements) {
    super(new DataWeaveNameValue[0]);
    this.elements = elements;
  }

  public DataWeaveValue[] elements() {
    return elements;
  }

  public Option<DataWeaveValue> head() {
    return elements.length == 0 ? Option.empty() : Option.apply(elements[0]);
  }

  @Override
  public int typeOf() {
    return DataWeaveValueTypes.Array();
  }

  @Override
  public String typeName() {
    return "Array";
  }
}
