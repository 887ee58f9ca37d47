/*
 * A type directive: a name, type parameters in a list edited in place, and the type expression it
 * defines.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;

/**
 * Node TypeDirective of the DFL model.
 */
public interface TypeDirective extends Directive
{
  String getName();

  void setName(String value);

  EList<TypeExpression> getTypeParameters();

  TypeExpression getType();

  void setType(TypeExpression value);
}
