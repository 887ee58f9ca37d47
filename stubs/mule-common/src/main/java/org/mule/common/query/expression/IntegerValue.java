// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query.expression;

public class IntegerValue extends Value<Long> {

  public IntegerValue(Long value) {
    super(value);
  }

  public static IntegerValue fromLiteral(String literal) {
    return new IntegerValue(Long.valueOf(literal.trim()));
  }
}
