package org.mule.tooling.dfl.dFL;

/**
 * Type test; the tested type is a Type node, which is itself an expression.
 */
public interface Is extends Expression
{

  Expression getElement();

  void setElement(Expression value);

  Type getType();

  void setType(Type value);
}
