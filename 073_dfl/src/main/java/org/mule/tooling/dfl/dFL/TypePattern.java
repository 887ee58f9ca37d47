package org.mule.tooling.dfl.dFL;

/**
 * Node TypePattern of the DFL model.
 */
public interface TypePattern extends Pattern
{
  TypeExpression getType();

  void setType(TypeExpression value);
}
