package org.mule.tooling.dfl.dFL;

/**
 * Header directive declaring a function: a name bound to a lambda literal.
 */
public interface FunctionDirective extends Directive
{
  String getName();

  void setName(String value);

  LambdaLiteral getFunction();

  void setFunction(LambdaLiteral value);
}
