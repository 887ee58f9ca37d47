/*
 * Expression applying a function definition to an element expression, under the GroupBy name.
 */
package org.mule.tooling.dfl.dFL;

public interface GroupByLambda extends Expression
{

  Expression getElement();

  void setElement(Expression value);

  FunctionDefinition getFunction();

  void setFunction(FunctionDefinition value);
}
