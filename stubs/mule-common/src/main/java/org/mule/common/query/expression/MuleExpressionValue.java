// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query.expression;

/** A value given by an expression the runtime evaluates ("#[flowVars.id]"), written as it is. */
public class MuleExpressionValue extends Value<String> {

  public MuleExpressionValue(String expression) {
    super(expression);
  }
}
