package org.mule.tooling.dfl.dFL;

/**
 * Node Equal of the DFL model.
 */
public interface Equal extends Expression
{
  Expression getLeft();

  void setLeft(Expression value);

  Expression getRight();

  void setRight(Expression value);
}
