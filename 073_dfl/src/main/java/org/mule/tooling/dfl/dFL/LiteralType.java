package org.mule.tooling.dfl.dFL;

/**
 * Node LiteralType of the DFL model.
 */
public interface LiteralType extends BasicTypeExpression
{
}
