// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query.expression;

/** Names each comparison operator. */
public interface OperatorVisitor {

  String visitEquals();

  String visitNotEquals();

  String visitLess();

  String visitLessOrEquals();

  String visitGreater();

  String visitGreaterOrEquals();

  String visitLike();
}
