// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query.expression;

import org.mule.common.query.QueryVisitor;

public class Or extends LogicalExpression {

  public Or(Expression left, Expression right) {
    super(left, right);
  }

  @Override
  protected void visitOperator(QueryVisitor visitor) {
    visitor.visitOR();
  }
}
