package org.mule.tooling.dfl.dFL;

/**
 * Node LeftShift of the DFL model.
 */
public interface LeftShift extends Expression
{
  Expression getLeft();

  void setLeft(Expression value);

  Expression getRight();

  void setRight(Expression value);
}
