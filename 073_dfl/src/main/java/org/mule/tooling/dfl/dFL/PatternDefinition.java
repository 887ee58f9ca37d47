/*
 * EMF object holding one expression for a single pattern definition.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

public interface PatternDefinition extends EObject
{
  Expression getExpression();

  void setExpression(Expression value);
}
