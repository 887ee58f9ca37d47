// Stand-in for outside code: org.mule.tooling.client.api.artifact.ast.ComponentParameterAst, with the members its callers use.
package org.mule.tooling.client.api.artifact.ast;

import java.io.Serializable;
import java.util.Optional;

import org.mule.tooling.client.api.component.location.SourceCodeLocation;
import org.mule.tooling.client.api.extension.model.parameter.ParameterModel;

/**
 * A parameter of a component: its model, its value (an expression or text on the left, a fixed value or a nested component
 * on the right), as written and as resolved, and where it stands.
 */
public class ComponentParameterAst implements Serializable {

  private ParameterModel model;
  private String leftValue;
  private Object rightValue;
  private String rawValue;
  private String resolvedRawValue;
  private SourceCodeLocation metadata;
  private ComponentGenerationInformation generationInformation;
  private boolean defaultValue;

  public ComponentParameterAst() {}

  public ComponentParameterAst(ParameterModel model, Optional<String> leftValue, Optional<Object> rightValue, String rawValue,
                               String resolvedRawValue, SourceCodeLocation metadata,
                               ComponentGenerationInformation generationInformation, boolean defaultValue) {
    this.model = model;
    this.leftValue = leftValue.orElse(null);
    this.rightValue = rightValue.orElse(null);
    this.rawValue = rawValue;
    this.resolvedRawValue = resolvedRawValue;
    this.metadata = metadata;
    this.generationInformation = generationInformation;
    this.defaultValue = defaultValue;
  }

  public ParameterModel getModel() {
    return model;
  }

  public Optional<String> getLeftValue() {
    return Optional.ofNullable(leftValue);
  }

  public Optional<Object> getRightValue() {
    return Optional.ofNullable(rightValue);
  }

  public String getRawValue() {
    return rawValue;
  }

  public String getResolvedRawValue() {
    return resolvedRawValue;
  }

  public Optional<SourceCodeLocation> getMetadata() {
    return Optional.ofNullable(metadata);
  }

  public ComponentGenerationInformation getGenerationInformation() {
    return generationInformation;
  }

  public boolean isDefaultValue() {
    return defaultValue;
  }
}
