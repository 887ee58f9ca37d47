/*
 * Expression node pairing a data expression with a filter expression.
 */
package org.mule.tooling.dfl.dFL;

public interface Matches extends Expression
{

  Expression getData();

  void setData(Expression value);

  Expression getFilter();

  void setFilter(Expression value);
}
