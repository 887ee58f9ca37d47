/*
 * Expression node pairing a data expression with a separator expression.
 */
package org.mule.tooling.dfl.dFL;

public interface SplitBy extends Expression
{

  Expression getData();

  void setData(Expression value);

  Expression getSeparator();

  void setSeparator(Expression value);
}
