// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query.dsql.parser;

import java.util.Locale;

import org.mule.common.query.expression.EqualsOperator;
import org.mule.common.query.expression.GreaterOperator;
import org.mule.common.query.expression.GreaterOrEqualsOperator;
import org.mule.common.query.expression.LessOperator;
import org.mule.common.query.expression.LessOrEqualsOperator;
import org.mule.common.query.expression.LikeOperator;
import org.mule.common.query.expression.NotEqualsOperator;
import org.mule.common.query.expression.Operator;

/** The operator a DSQL symbol stands for. */
public class QueryModelOperatorFactory {

  private static final QueryModelOperatorFactory INSTANCE = new QueryModelOperatorFactory();

  public static QueryModelOperatorFactory getInstance() {
    return INSTANCE;
  }

  /** "=", "<>" (or "!="), "<", "<=", ">", ">=", "like" in any case; null for anything else. */
  public Operator getOperator(String symbol) {
    switch (symbol.toLowerCase(Locale.ROOT)) {
      case "=":
        return new EqualsOperator();
      case "<>":
      case "!=":
        return new NotEqualsOperator();
      case "<":
        return new LessOperator();
      case "<=":
        return new LessOrEqualsOperator();
      case ">":
        return new GreaterOperator();
      case ">=":
        return new GreaterOrEqualsOperator();
      case "like":
        return new LikeOperator();
      default:
        return null;
    }
  }
}
