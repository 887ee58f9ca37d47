// Stand-in for outside code: org.mule.runtime.extension.api.dsql.QueryTranslator.
package org.mule.runtime.extension.api.dsql;

import java.util.List;

/** Receives the parts of a DSQL query, in order, and builds the native query from them. */
public interface QueryTranslator {

  void translateFields(List<Field> fields);

  void translateTypes(EntityType type);

  void translateBeginExpression();

  void translateInitPrecedence();

  void translateEndPrecedence();

  void translateComparison(String operator, Field field, Value<?> value);

  void translateOR();

  void translateAnd();

  void translateOrderByFields(List<Field> fields, Direction direction);

  void translateLimit(int limit);

  void translateOffset(int offset);

  String getTranslation();
}
