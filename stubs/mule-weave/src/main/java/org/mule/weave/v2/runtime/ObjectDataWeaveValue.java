// Stand-in for outside code: org.mule.weave.v2.runtime.ObjectDataWeaveValue, with the members its callers use.
package org.mule.weave.v2.runtime;

import scala.Option;

/** An object: its entries in order. */
public class ObjectDataWeaveValue extends DataWeaveValue {

  private final DataWeaveNameValue[] entries;

  public ObjectDataWeaveValue(DataWeaveNameValue[] entries, DataWeaveNameValue[] attributes) {
    super(attributes);
    this.entries = entries;
  }

  public DataWeaveNameValue[] entries() {
    return entries;
  }

  public Option<DataWeaveValue> select(String name) {
    return find(entries, name, Option.empty());
  }

  public Option<DataWeaveValue> select(String name, String namespace) {
    return find(entries, name, Option.apply(namespace));
  }

  @Override
  public int typeOf() {
    return DataWeaveValueTypes.Object();
  }

  @Override
  public String typeName() {
    return "Object";
  }
}
