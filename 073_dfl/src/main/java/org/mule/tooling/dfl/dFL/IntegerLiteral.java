/*
 * Numeric literal stored as BigDecimal, usable as key, literal value and literal pattern.
 */
package org.mule.tooling.dfl.dFL;

import java.math.BigDecimal;

public interface IntegerLiteral extends KeyExpression, LiteralValuePattern, LiteralValue
{
  BigDecimal getValue();

  void setValue(BigDecimal value);
}
