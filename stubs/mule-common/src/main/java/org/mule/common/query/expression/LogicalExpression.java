// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query.expression;

import org.mule.common.query.QueryVisitor;

/** Two filters joined by and/or; a child that binds looser than this one is visited inside precedence marks. */
public abstract class LogicalExpression extends Expression {

  private final Expression left;
  private final Expression right;

  protected LogicalExpression(Expression left, Expression right) {
    this.left = left;
    this.right = right;
  }

  @Override
  public void accept(QueryVisitor visitor) {
    visitChild(left, visitor);
    visitOperator(visitor);
    visitChild(right, visitor);
  }

  protected abstract void visitOperator(QueryVisitor visitor);

  private void visitChild(Expression child, QueryVisitor visitor) {
    boolean grouped = this instanceof And && child instanceof Or;
    if (grouped) {
      visitor.visitInitPrecedence();
    }
    child.accept(visitor);
    if (grouped) {
      visitor.visitEndPrecedence();
    }
  }
}
