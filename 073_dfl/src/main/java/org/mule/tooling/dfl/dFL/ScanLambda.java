/*
 * Expression applying a function definition to an element expression, under the Scan name.
 */
package org.mule.tooling.dfl.dFL;

public interface ScanLambda extends Expression
{

  Expression getElement();

  void setElement(Expression value);

  FunctionDefinition getFunction();

  void setFunction(FunctionDefinition value);
}
