/*
 * Expression node that pairs an element expression with a type expression and a schema expression.
 */
package org.mule.tooling.dfl.dFL;

public interface As extends Expression
{
  Expression getElement();

  void setElement(Expression value);

  TypeExpression getType();

  void setType(TypeExpression value);

  Expression getSchema();

  void setSchema(Expression value);

} // As
