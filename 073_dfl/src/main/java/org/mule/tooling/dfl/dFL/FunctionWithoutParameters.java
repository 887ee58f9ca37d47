/*
 * Function definition variant adding nothing to the inherited body expression.
 */
package org.mule.tooling.dfl.dFL;

public interface FunctionWithoutParameters extends FunctionDefinition
{
}
