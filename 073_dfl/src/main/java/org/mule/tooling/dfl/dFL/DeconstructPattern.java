/*
 * Base pattern node holding one expression; ArrayDeconstructPattern and ArrayEmptyPattern extend
 * it.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

public interface DeconstructPattern extends EObject
{
  Expression getExpression();

  void setExpression(Expression value);

} // DeconstructPattern
