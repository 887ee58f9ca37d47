/*
 * Node that wraps a single element expression; Body holds it as its content.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

public interface Content extends EObject
{
  Expression getElement();

  void setElement(Expression value);

} // Content
