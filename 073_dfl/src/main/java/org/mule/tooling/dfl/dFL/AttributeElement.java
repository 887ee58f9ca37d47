/*
 * Base attribute node with annotations, a declared namespace, a name and a value expression;
 * Attribute and ConditionalAttribute extend it, and its annotation list is live, with no setter.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface AttributeElement extends EObject
{
  EList<Annotation> getAnnotations();

  DeclaredNamespace getNamespace();

  void setNamespace(DeclaredNamespace value);

  String getName();

  void setName(String value);

  Expression getValue();

  void setValue(Expression value);

} // AttributeElement
