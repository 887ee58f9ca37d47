// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query;

import java.util.ArrayList;
import java.util.List;

import org.mule.common.query.expression.Direction;
import org.mule.common.query.expression.Expression;

public class DefaultQueryBuilder implements QueryBuilder {

  private final List<Type> types = new ArrayList<>();
  private final List<Field> fields = new ArrayList<>();
  private final List<Field> orderByFields = new ArrayList<>();
  private Expression filterExpression;
  private Direction direction;
  private int limit = -1;
  private int offset = -1;

  public QueryBuilder addType(Type type) {
    types.add(type);
    return this;
  }

  public QueryBuilder addField(Field field) {
    fields.add(field);
    return this;
  }

  public QueryBuilder setFilterExpression(Expression expression) {
    this.filterExpression = expression;
    return this;
  }

  public QueryBuilder addOrderByField(Field field) {
    orderByFields.add(field);
    return this;
  }

  public QueryBuilder setDirection(Direction direction) {
    this.direction = direction;
    return this;
  }

  public QueryBuilder setLimit(int limit) {
    this.limit = limit;
    return this;
  }

  public QueryBuilder setOffset(int offset) {
    this.offset = offset;
    return this;
  }

  public DsqlQuery build() throws QueryBuilderException {
    if (types.isEmpty()) {
      throw new QueryBuilderException("A query needs a type to select from");
    }
    return new DsqlQuery(types, fields, filterExpression, orderByFields, direction, limit, offset);
  }
}
