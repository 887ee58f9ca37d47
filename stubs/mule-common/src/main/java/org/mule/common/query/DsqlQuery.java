// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query;

import java.util.ArrayList;
import java.util.List;

import org.mule.common.query.expression.Direction;
import org.mule.common.query.expression.Expression;

/** A parsed or built DSQL query. A limit or offset below 0 is absent. */
public class DsqlQuery {

  private final List<Type> types;
  private final List<Field> fields;
  private final Expression filterExpression;
  private final List<Field> orderByFields;
  private final Direction direction;
  private final int limit;
  private final int offset;

  public DsqlQuery(List<Type> types, List<Field> fields, Expression filterExpression, List<Field> orderByFields,
                   Direction direction, int limit, int offset) {
    this.types = new ArrayList<>(types);
    this.fields = new ArrayList<>(fields);
    this.filterExpression = filterExpression;
    this.orderByFields = new ArrayList<>(orderByFields);
    this.direction = direction;
    this.limit = limit;
    this.offset = offset;
  }

  public Expression getFilterExpression() {
    return filterExpression;
  }

  public void accept(QueryVisitor visitor) {
    visitor.visitTypes(types);
    visitor.visitFields(fields);
    if (filterExpression != null) {
      visitor.visitBeginExpression();
      filterExpression.accept(visitor);
    }
    if (!orderByFields.isEmpty()) {
      visitor.visitOrderByFields(orderByFields, direction);
    }
    if (limit >= 0) {
      visitor.visitLimit(limit);
    }
    if (offset >= 0) {
      visitor.visitOffset(offset);
    }
  }
}
