// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query.expression;

import java.math.BigDecimal;

public class NumberValue extends Value<BigDecimal> {

  public NumberValue(BigDecimal value) {
    super(value);
  }

  public static NumberValue fromLiteral(String literal) {
    return new NumberValue(new BigDecimal(literal.trim()));
  }

  @Override
  public String toString() {
    return getValue().toPlainString();
  }
}
