// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query;

import java.util.List;

import org.mule.common.query.expression.Direction;
import org.mule.common.query.expression.OperatorVisitor;
import org.mule.common.query.expression.Value;

/** A visitor that does nothing: subclasses override what they need. */
public class DefaultQueryVisitor implements QueryVisitor {

  public void visitTypes(List<Type> types) {
  }

  public void visitFields(List<Field> fields) {
  }

  public void visitBeginExpression() {
  }

  public void visitInitPrecedence() {
  }

  public void visitEndPrecedence() {
  }

  public void visitAnd() {
  }

  public void visitOR() {
  }

  public void visitComparison(String operator, Field field, Value value) {
  }

  public void visitOrderByFields(List<Field> orderByFields, Direction direction) {
  }

  public void visitLimit(int limit) {
  }

  public void visitOffset(int offset) {
  }

  public OperatorVisitor operatorVisitor() {
    return new DefaultOperatorVisitor();
  }
}
