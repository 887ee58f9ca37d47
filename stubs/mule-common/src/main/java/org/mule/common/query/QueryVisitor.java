// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query;

import java.util.List;

import org.mule.common.query.expression.Direction;
import org.mule.common.query.expression.OperatorVisitor;
import org.mule.common.query.expression.Value;

/**
 * Walks a query: its types, then its fields, then its filter (begin, comparisons joined by and/or, with precedence
 * marks around nested groups), its ordering, limit and offset.
 */
public interface QueryVisitor {

  void visitTypes(List<Type> types);

  void visitFields(List<Field> fields);

  void visitBeginExpression();

  void visitInitPrecedence();

  void visitEndPrecedence();

  void visitAnd();

  void visitOR();

  void visitComparison(String operator, Field field, Value value);

  void visitOrderByFields(List<Field> orderByFields, Direction direction);

  void visitLimit(int limit);

  void visitOffset(int offset);

  /** Names the operators of the comparisons handed to visitComparison. */
  OperatorVisitor operatorVisitor();
}
