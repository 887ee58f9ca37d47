/*
 * Binary arithmetic node with separately settable left and right operand expressions.
 */
package org.mule.tooling.dfl.dFL;

public interface Pow extends Expression
{

  Expression getLeft();

  void setLeft(Expression value);

  Expression getRight();

  void setRight(Expression value);
}
