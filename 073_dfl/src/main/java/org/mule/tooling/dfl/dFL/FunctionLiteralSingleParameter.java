/*
 * Function form with a parameter list, adding no members beyond FunctionWithParameters.
 */
package org.mule.tooling.dfl.dFL;

public interface FunctionLiteralSingleParameter extends FunctionWithParameters
{
}
