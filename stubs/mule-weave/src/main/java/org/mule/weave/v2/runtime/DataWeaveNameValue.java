// Stand-in for outside code: org.mule.weave.v2.runtime.DataWeaveNameValue, with the members its callers use.
package org.mule.weave.v2.runtime;

import org.mule.weave.v2.parser.ast.QName;

/** A key of an object (or an attribute) and its value. */
public class DataWeaveNameValue {

  private final QName name;
  private final DataWeaveValue value;

  public DataWeaveNameValue(QName name, DataWeaveValue value) {
    this.name = name;
    this.value = value;
  }

  public QName name() {
    return name;
  }

  public DataWeaveValue value() {
    return value;
  }
}
