/*
 * SchemaElement variant that adds a condition expression.
 */
package org.mule.tooling.dfl.dFL;

public interface ConditionalSchemaElement extends SchemaElement
{
  Expression getCondition();

  void setCondition(Expression value);

} // ConditionalSchemaElement
