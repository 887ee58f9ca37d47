/*
 * Range literal with BigDecimal start and end, usable as expression or pattern.
 */
package org.mule.tooling.dfl.dFL;

import java.math.BigDecimal;

public interface Range extends Expression, LiteralValuePattern
{
  BigDecimal getStart();

  void setStart(BigDecimal value);

  BigDecimal getEnd();

  void setEnd(BigDecimal value);
}
