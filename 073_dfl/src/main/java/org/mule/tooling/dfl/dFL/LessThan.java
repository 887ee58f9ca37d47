/*
 * Binary comparison node with left and right operand expressions.
 */
package org.mule.tooling.dfl.dFL;

public interface LessThan extends Expression
{

  Expression getLeft();

  void setLeft(Expression value);

  Expression getRight();

  void setRight(Expression value);
}
