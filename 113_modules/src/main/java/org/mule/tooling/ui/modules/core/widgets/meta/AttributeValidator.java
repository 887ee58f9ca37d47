/*
 * Gives validators two shared helpers: one rejects an expression in a field that does not support
 * expressions, the other adds an expression clause to an allowed-types message.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.core.utils.ExpressionUtils;
import org.mule.tooling.ui.modules.core.widgets.IValidator;

public abstract class AttributeValidator implements IValidator
{
  public String validateExpression(String stringToValidate, boolean supportsExpressions)
  {
    // Stays null when the value is acceptable.
    String message = null;
    if (ExpressionUtils.isExpression(stringToValidate) && !supportsExpressions)
    {
      message = "Expressions are not allowed for this field";
    }
    return message;
  }

  public String getAllowedTypesMessage(String originalMessage, boolean supportsExpressions)
  {
    if (supportsExpressions)
    {
      return originalMessage + " or a DataWeave expression";
    }
    else
    {
      return originalMessage;
    }
  }
}
