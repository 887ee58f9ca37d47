/*
 * Node that is both an ObjectElement and an Expression, holding an expression, a condition
 * expression and Attributes, each set separately.
 */
package org.mule.tooling.dfl.dFL;

public interface EnclosedObjectElement extends ObjectElement, Expression
{
  Expression getExpression();

  void setExpression(Expression value);

  Expression getCondition();

  void setCondition(Expression value);

  Attributes getAttributes();

  void setAttributes(Attributes value);

} // EnclosedObjectElement
