/*
 * Expression pairing an element expression with a function definition, under the MapObject name.
 */
package org.mule.tooling.dfl.dFL;

public interface MapObjectLambda extends Expression
{

  Expression getElement();

  void setElement(Expression value);

  FunctionDefinition getFunction();

  void setFunction(FunctionDefinition value);
}
