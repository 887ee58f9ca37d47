package org.mule.tooling.dfl.dFL;

/**
 * Node EnclosedTypeExpression of the DFL model.
 */
public interface EnclosedTypeExpression extends BasicTypeExpression
{
}
