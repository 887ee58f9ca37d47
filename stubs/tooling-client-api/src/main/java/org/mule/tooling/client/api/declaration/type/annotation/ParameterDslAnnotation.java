// Stand-in for outside code: org.mule.tooling.client.api.declaration.type.annotation.ParameterDslAnnotation, with the members its callers use.
package org.mule.tooling.client.api.declaration.type.annotation;

import org.mule.metadata.api.annotation.TypeAnnotation;

/** DSL information of a parameter. */
public class ParameterDslAnnotation implements TypeAnnotation {

  private final boolean allowsInlineDefinition;
  private final boolean allowsReferences;

  public ParameterDslAnnotation(boolean allowsInlineDefinition, boolean allowsReferences) {
    this.allowsInlineDefinition = allowsInlineDefinition;
    this.allowsReferences = allowsReferences;
  }

  public boolean allowsReferences() {
    return allowsReferences;
  }
}
