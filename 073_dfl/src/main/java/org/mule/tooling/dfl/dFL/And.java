package org.mule.tooling.dfl.dFL;

/**
 * Node And of the DFL model.
 */
public interface And extends Expression
{
  And getLeft();

  void setLeft(And value);

  Expression getRight();

  void setRight(Expression value);
}
