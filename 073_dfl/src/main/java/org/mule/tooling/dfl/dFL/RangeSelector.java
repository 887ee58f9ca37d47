/*
 * Expression selecting from a data expression by BigDecimal start and end bounds, each settable.
 */
package org.mule.tooling.dfl.dFL;

import java.math.BigDecimal;

public interface RangeSelector extends Expression
{

  Expression getData();

  void setData(Expression value);

  BigDecimal getStart();

  void setStart(BigDecimal value);

  BigDecimal getEnd();

  void setEnd(BigDecimal value);
}
