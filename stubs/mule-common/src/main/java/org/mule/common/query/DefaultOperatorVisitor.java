// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query;

import org.mule.common.query.expression.OperatorVisitor;

/** Names each operator as DSQL writes it. */
public class DefaultOperatorVisitor implements OperatorVisitor {

  public String visitEquals() {
    return "=";
  }

  public String visitNotEquals() {
    return "<>";
  }

  public String visitLess() {
    return "<";
  }

  public String visitLessOrEquals() {
    return "<=";
  }

  public String visitGreater() {
    return ">";
  }

  public String visitGreaterOrEquals() {
    return ">=";
  }

  public String visitLike() {
    return "like";
  }
}
