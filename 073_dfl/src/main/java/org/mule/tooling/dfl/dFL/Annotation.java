/*
 * Annotation node with a name and a list of variable-definition parameters, changed in place.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface Annotation extends EObject
{
  String getName();

  void setName(String value);

  EList<VariableDefinition> getParameters();

} // Annotation
