/*
 * Binary comparison node with left and right operand expressions, each settable.
 */
package org.mule.tooling.dfl.dFL;

public interface NotEqual extends Expression
{

  Expression getLeft();

  void setLeft(Expression value);

  Expression getRight();

  void setRight(Expression value);
}
