/*
 * ArrayPattern variant that holds a single tail expression.
 */
package org.mule.tooling.dfl.dFL;

public interface ArrayTail extends ArrayPattern
{
  Expression getTailExpression();

  void setTailExpression(Expression value);

} // ArrayTail
