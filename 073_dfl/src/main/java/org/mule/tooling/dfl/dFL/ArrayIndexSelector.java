/*
 * Update selector expression that carries a single index expression.
 */
package org.mule.tooling.dfl.dFL;

public interface ArrayIndexSelector extends UpdateSelectorExpression
{
  Expression getExpression();

  void setExpression(Expression value);

} // ArrayIndexSelector
