package org.mule.tooling.dfl.dFL;

/**
 * Node UndefinedExpression of the DFL model.
 */
public interface UndefinedExpression extends Expression
{
}
