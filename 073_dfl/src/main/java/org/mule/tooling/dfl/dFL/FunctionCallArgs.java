package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Node FunctionCallArgs of the DFL model.
 */
public interface FunctionCallArgs extends EObject
{
  EList<Expression> getParameters();
}
