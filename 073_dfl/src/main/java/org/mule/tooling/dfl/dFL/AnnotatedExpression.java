/*
 * Expression node that wraps another expression with annotations; the annotation list has no
 * setter and is changed in place.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;

public interface AnnotatedExpression extends Expression
{
  EList<Annotation> getAnnotations();

  Expression getExpression();

  void setExpression(Expression value);

} // AnnotatedExpression
