// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query.expression;

import org.mule.common.query.Field;
import org.mule.common.query.QueryVisitor;

/** A field compared with a value: "name = 'x'", "age >= 18". */
public class FieldComparation extends Expression {

  private final BinaryOperator operator;
  private final Field field;
  private final Value<?> value;

  public FieldComparation(BinaryOperator operator, Field field, Value<?> value) {
    this.operator = operator;
    this.field = field;
    this.value = value;
  }

  @Override
  public void accept(QueryVisitor visitor) {
    visitor.visitComparison(operator.accept(visitor.operatorVisitor()), field, value);
  }
}
