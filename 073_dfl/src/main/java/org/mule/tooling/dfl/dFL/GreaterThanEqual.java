/*
 * Binary comparison node with separately settable left and right operand expressions.
 */
package org.mule.tooling.dfl.dFL;

public interface GreaterThanEqual extends Expression
{

  Expression getLeft();

  void setLeft(Expression value);

  Expression getRight();

  void setRight(Expression value);
}
