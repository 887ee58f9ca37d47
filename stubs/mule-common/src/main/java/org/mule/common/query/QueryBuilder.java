// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query;

import org.mule.common.query.expression.Direction;
import org.mule.common.query.expression.Expression;

/** Collects the parts of a query and builds it. */
public interface QueryBuilder {

  QueryBuilder addType(Type type);

  QueryBuilder addField(Field field);

  QueryBuilder setFilterExpression(Expression expression);

  QueryBuilder addOrderByField(Field field);

  QueryBuilder setDirection(Direction direction);

  QueryBuilder setLimit(int limit);

  QueryBuilder setOffset(int offset);

  /** Fails when no type was added. */
  DsqlQuery build() throws QueryBuilderException;
}
