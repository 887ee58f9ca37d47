package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;

/**
 * Node Using of the DFL model.
 */
public interface Using extends Expression
{
  EList<VariableDefinition> getParameters();

  Expression getExpression();

  void setExpression(Expression value);
}
