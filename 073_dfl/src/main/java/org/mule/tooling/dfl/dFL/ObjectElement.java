/*
 * Object entry holding a value expression and a tail expression, both independently settable.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

public interface ObjectElement extends EObject
{
  Expression getTail();

  void setTail(Expression value);

  Expression getValue();

  void setValue(Expression value);
}
