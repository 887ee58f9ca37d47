/*
 * A key-value pair type: annotations form a list edited in place, while attributes and the value
 * type have setters.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Node KeyValuePairType of the DFL model.
 */
public interface KeyValuePairType extends EObject
{
  EList<Annotation> getAnnotations();

  Attributes getAttributes();

  void setAttributes(Attributes value);

  TypeExpression getType();

  void setType(TypeExpression value);
}
