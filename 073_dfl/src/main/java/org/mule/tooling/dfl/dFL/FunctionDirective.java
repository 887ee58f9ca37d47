package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;

/**
 * Header directive declaring a function; the parameter list has no setter, so edit it in place.
 */
public interface FunctionDirective extends Directive
{
  String getName();

  void setName(String value);

  EList<FunctionParameter> getParameters();

  Expression getExpression();

  void setExpression(Expression value);
}
