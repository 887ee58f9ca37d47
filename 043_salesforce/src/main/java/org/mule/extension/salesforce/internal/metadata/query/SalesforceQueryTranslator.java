/*
 * Builds query text by appending fragments to one shared buffer, in the order in which the query
 * framework calls the translate methods. Each method appends a fixed keyword plus names or
 * numbers, so the text is well formed only if fields, then types, then the WHERE clause, order,
 * limit and offset are called in that sequence. An instance is never reset, so it serves one
 * query, and getTranslation can be read at any point.
 */
package org.mule.extension.salesforce.internal.metadata.query;

import java.util.List;

import org.mule.runtime.extension.api.dsql.Direction;
import org.mule.runtime.extension.api.dsql.EntityType;
import org.mule.runtime.extension.api.dsql.Field;
import org.mule.runtime.extension.api.dsql.QueryTranslator;
import org.mule.runtime.extension.api.dsql.Value;

public class SalesforceQueryTranslator implements QueryTranslator {

  /**
   * This accumulates the whole query. Every translate method only appends to it, and nothing ever
   * removes text.
   */
  private StringBuilder translation;

  public SalesforceQueryTranslator() {
    this.translation = new StringBuilder("");
  }

  @Override
  public String getTranslation() {
    return this.translation.toString();
  }

  @Override
  public void translateAnd() {
    this.translation.append(" AND ");
  }

  @Override
  public void translateBeginExpression() {
    this.translation.append(" WHERE ");
  }

  @Override
  public void translateComparison(String operator, Field field, Value<?> value) {
    // The operator is appended with no surrounding spaces, so any spacing must come from the
    // operator string itself. The value is rendered through its toString.
    this.translation.append(field.getName()).append(operator).append(value.toString());
  }

  @Override
  public void translateEndPrecedence() {

  }

  @Override
  public void translateFields(List<Field> fields) {
    StringBuilder builder = new StringBuilder("");

    for (Field f : fields) {
      // A comma is added before every field except the first, so [Id, Name] becomes "SELECT
      // Id,Name". An empty list yields "SELECT " with nothing after it.
      if (builder.toString().length() > 0) {
        builder.append(",");
      }

      builder.append(f.getName());
    }

    this.translation.append("SELECT ");
    this.translation.append(builder.toString());
  }

  @Override
  public void translateInitPrecedence() {

  }

  @Override
  public void translateLimit(int limit) {
    this.translation.append(" LIMIT ").append(limit);
  }

  @Override
  public void translateOR() {
    this.translation.append(" OR ");
  }

  @Override
  public void translateOffset(int offset) {
    this.translation.append(" OFFSET ").append(offset);
  }

  @Override
  public void translateOrderByFields(List<Field> fields, Direction direction) {
    // An empty list appends nothing at all. [Name, Id] with a direction whose text is ASC gives "
    // ORDER BY Name,Id ASC".
    if (!fields.isEmpty()) {
      StringBuilder orderByFields = new StringBuilder("");
      for (Field f : fields) {
        if (orderByFields.toString().length() > 0) {
          orderByFields.append(",");
        }

        orderByFields.append(f.getName());
      }
      this.translation.append(" ORDER BY ").append(orderByFields).append(" ").append(direction.toString());
    }
  }

  @Override
  public void translateTypes(EntityType type) {
    // The FROM clause follows directly after the field list appended by translateFields.
    this.translation.append(" FROM ").append(type.getName());
  }
}
