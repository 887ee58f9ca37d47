/*
 * Generates XML the same way as ExpressionXmlGenerator but turns on the base class's missing-name
 * check.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.expression.global;

import org.mule.tooling.ui.modules.core.pattern.filter.expression.ExpressionXmlGenerator;

public class ExpressionGlobalXmlGenerator extends ExpressionXmlGenerator {
  @Override
  protected boolean mustCheckForMissingNameErrors() {
    return true;
  }
}
