/*
 * Numeric literal held as BigDecimal, usable as key, literal value and pattern.
 */
package org.mule.tooling.dfl.dFL;

import java.math.BigDecimal;

public interface RealLiteral extends KeyExpression, LiteralValuePattern, LiteralValue
{
  BigDecimal getValue();

  void setValue(BigDecimal value);
}
