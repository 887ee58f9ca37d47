/*
 * Binary comparison node storing separately settable left and right operands.
 */
package org.mule.tooling.dfl.dFL;

public interface LessThanEqual extends Expression
{

  Expression getLeft();

  void setLeft(Expression value);

  Expression getRight();

  void setRight(Expression value);
}
