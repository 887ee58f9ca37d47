/*
 * Binary comparison node storing left and right operand expressions, each settable.
 */
package org.mule.tooling.dfl.dFL;

public interface GreaterThan extends Expression
{

  Expression getLeft();

  void setLeft(Expression value);

  Expression getRight();

  void setRight(Expression value);
}
