package org.mule.tooling.dfl.dFL;

/**
 * Type test; the tested type is a type expression.
 */
public interface Is extends Expression
{

  Expression getElement();

  void setElement(Expression value);

  TypeExpression getType();

  void setType(TypeExpression value);
}
