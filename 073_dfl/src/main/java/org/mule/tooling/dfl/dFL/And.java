package org.mule.tooling.dfl.dFL;

/**
 * Node And of the DFL model.
 */
public interface And extends Expression
{
  Expression getLeft();

  void setLeft(Expression value);

  Expression getRight();

  void setRight(Expression value);
}
