// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query.expression;

import org.mule.common.query.DefaultOperatorVisitor;

/** An operator of a filter; it shows as DSQL writes it. Two operators of one class are equal. */
public abstract class Operator {

  public abstract String accept(OperatorVisitor visitor);

  @Override
  public boolean equals(Object other) {
    return other != null && other.getClass() == getClass();
  }

  @Override
  public int hashCode() {
    return getClass().hashCode();
  }

  @Override
  public String toString() {
    return accept(new DefaultOperatorVisitor());
  }
}
