// Stand-in for outside code: org.mule.tooling.client.api.declaration.type.annotation.ExpressionSupportAnnotation, with the members its callers use.
package org.mule.tooling.client.api.declaration.type.annotation;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.tooling.client.api.extension.model.ExpressionSupport;

/** Whether a field takes expressions. */
public class ExpressionSupportAnnotation implements TypeAnnotation {

  private final ExpressionSupport expressionSupport;

  public ExpressionSupportAnnotation(ExpressionSupport expressionSupport) {
    this.expressionSupport = expressionSupport;
  }

  public ExpressionSupport getExpressionSupport() {
    return expressionSupport;
  }
}
