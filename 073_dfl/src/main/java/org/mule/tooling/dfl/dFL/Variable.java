package org.mule.tooling.dfl.dFL;

/**
 * Node Variable of the DFL model.
 */
public interface Variable extends Expression
{
}
