/*
 * An if node: a condition and the expressions for its true and false branches.
 */
package org.mule.tooling.dfl.dFL;

/**
 * Node If of the DFL model.
 */
public interface If extends Expression
{
  Expression getCondition();

  void setCondition(Expression value);

  Expression getTrueStatement();

  void setTrueStatement(Expression value);

  Expression getFalseStatement();

  void setFalseStatement(Expression value);
}
