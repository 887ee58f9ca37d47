/*
 * Function definition that adds an ordered EMF list of parameters to the inherited body
 * expression.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;

public interface FunctionWithParameters extends FunctionDefinition
{
  EList<FunctionParameter> getParameters();
}
