package org.mule.tooling.dfl.dFL;

/**
 * Node Division of the DFL model.
 */
public interface Division extends Expression
{
  Expression getLeft();

  void setLeft(Expression value);

  Expression getRight();

  void setRight(Expression value);
}
