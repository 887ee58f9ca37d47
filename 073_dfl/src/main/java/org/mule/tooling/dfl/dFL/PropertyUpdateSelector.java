package org.mule.tooling.dfl.dFL;

/**
 * Node PropertyUpdateSelector of the DFL model.
 */
public interface PropertyUpdateSelector extends UpdateSelectorExpression
{
  Expression getFieldName();

  void setFieldName(Expression value);
}
