// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query.expression;

public class NullValue extends Value<Object> {

  public NullValue() {
    super(null);
  }

  @Override
  public String toString() {
    return "null";
  }
}
