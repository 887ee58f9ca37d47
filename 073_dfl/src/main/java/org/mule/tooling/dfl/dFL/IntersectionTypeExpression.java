package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Node IntersectionTypeExpression of the DFL model.
 */
public interface IntersectionTypeExpression extends EObject
{
  EList<BasicTypeExpression> getTypes();
}
