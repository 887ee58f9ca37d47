/*
 * Node for one annotation parameter: a name, a type expression and an initial value expression,
 * each set separately.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

public interface AnnotationParameter extends EObject
{
  String getName();

  void setName(String value);

  TypeExpression getType();

  void setType(TypeExpression value);

  Expression getInitialValue();

  void setInitialValue(Expression value);

} // AnnotationParameter
