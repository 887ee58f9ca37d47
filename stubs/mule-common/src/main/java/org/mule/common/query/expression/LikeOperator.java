// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query.expression;

public class LikeOperator extends BinaryOperator {

  @Override
  public String accept(OperatorVisitor visitor) {
    return visitor.visitLike();
  }
}
