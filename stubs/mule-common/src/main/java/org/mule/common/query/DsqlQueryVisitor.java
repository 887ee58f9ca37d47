// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.mule.common.query.expression.Direction;
import org.mule.common.query.expression.Value;

/**
 * Writes what it visits as DSQL text: "SELECT f1,f2 FROM Type WHERE ... ORDER BY f ASC LIMIT n OFFSET m" for a
 * whole query, or the bare filter text when only an expression was visited.
 */
public class DsqlQueryVisitor extends DefaultQueryVisitor {

  private List<Type> types = new ArrayList<>();
  private List<Field> fields = new ArrayList<>();
  private final StringBuilder filter = new StringBuilder();
  private String orderBy = "";
  private String limit = "";
  private String offset = "";

  @Override
  public void visitTypes(List<Type> types) {
    this.types = types;
  }

  @Override
  public void visitFields(List<Field> fields) {
    this.fields = fields;
  }

  @Override
  public void visitInitPrecedence() {
    filter.append("(");
  }

  @Override
  public void visitEndPrecedence() {
    filter.append(")");
  }

  @Override
  public void visitAnd() {
    filter.append(" and ");
  }

  @Override
  public void visitOR() {
    filter.append(" or ");
  }

  @Override
  public void visitComparison(String operator, Field field, Value value) {
    filter.append(field.getName()).append(" ").append(operator).append(" ").append(value);
  }

  @Override
  public void visitOrderByFields(List<Field> orderByFields, Direction direction) {
    orderBy = " ORDER BY " + join(orderByFields) + (direction == null ? "" : " " + direction.name());
  }

  @Override
  public void visitLimit(int limit) {
    this.limit = " LIMIT " + limit;
  }

  @Override
  public void visitOffset(int offset) {
    this.offset = " OFFSET " + offset;
  }

  public String dsqlQuery() {
    if (types.isEmpty() && fields.isEmpty()) {
      return filter.toString() + orderBy + limit + offset;
    }
    StringBuilder query = new StringBuilder("SELECT ").append(join(fields)).append(" FROM ")
        .append(types.stream().map(Type::getName).collect(Collectors.joining(",")));
    if (filter.length() > 0) {
      query.append(" WHERE ").append(filter);
    }
    return query.append(orderBy).append(limit).append(offset).toString();
  }

  private static String join(List<Field> fields) {
    return fields.stream().map(Field::getName).collect(Collectors.joining(","));
  }
}
