package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;

/**
 * Node ObjectSimpleType of the DFL model.
 */
public interface ObjectSimpleType extends BasicTypeExpression
{
  EList<KeyValuePairType> getPairs();

  Schema getSchema();

  void setSchema(Schema value);
}
