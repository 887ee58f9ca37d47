/*
 * Common EMF supertype of the function forms, holding one expression as its body.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

public interface FunctionDefinition extends EObject
{
  Expression getExpression();

  void setExpression(Expression value);
}
