/*
 * Function parameter node pairing a name with an annotation, a type expression and an
 * initial-value expression, each set independently.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

public interface FunctionParameter extends EObject
{
  Annotation getAnnotation();

  void setAnnotation(Annotation value);

  String getName();

  void setName(String value);

  TypeExpression getType();

  void setType(TypeExpression value);

  Expression getInitialValue();

  void setInitialValue(Expression value);
}
