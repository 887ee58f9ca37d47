/*
 * Expression pairing an element expression with a patterns definition instead of a function.
 */
package org.mule.tooling.dfl.dFL;

public interface MatchLambda extends Expression
{

  Expression getElement();

  void setElement(Expression value);

  PatternsDefinition getFunction();

  void setFunction(PatternsDefinition value);
}
