// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query.expression;

/** A text value, written between single quotes. */
public class StringValue extends Value<String> {

  public StringValue(String value) {
    super(value);
  }

  @Override
  public String toString() {
    return "'" + getValue() + "'";
  }
}
