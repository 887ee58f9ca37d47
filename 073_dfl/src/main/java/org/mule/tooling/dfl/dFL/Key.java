/*
 * Object key built from a list of annotations, a declared namespace, a key expression value and
 * attributes, each settable separately.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface Key extends EObject
{
  EList<Annotation> getAnnotations();

  DeclaredNamespace getNamespace();

  void setNamespace(DeclaredNamespace value);

  KeyExpression getValue();

  void setValue(KeyExpression value);

  Attributes getAttributes();

  void setAttributes(Attributes value);
}
