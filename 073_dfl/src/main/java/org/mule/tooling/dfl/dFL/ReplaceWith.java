/*
 * Expression combining an element expression, a search value expression and a function definition.
 */
package org.mule.tooling.dfl.dFL;

public interface ReplaceWith extends Expression
{

  Expression getElement();

  void setElement(Expression value);

  Expression getSearchValue();

  void setSearchValue(Expression value);

  FunctionDefinition getFunction();

  void setFunction(FunctionDefinition value);
}
