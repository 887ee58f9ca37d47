// Stand-in for outside code: org.mule.runtime.ast.api.ComponentParameterAst, with the members its callers use.
package org.mule.runtime.ast.api;

import java.util.Optional;

import org.mule.runtime.api.functional.Either;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;

/** A parameter of a component: its model and its value (left: an expression, right: a fixed value). */
public interface ComponentParameterAst {

  ParameterModel getModel();

  <T> Either<String, T> getValue();

  String getRawValue();

  String getResolvedRawValue();

  Optional<ComponentMetadataAst> getMetadata();

  ComponentGenerationInformation getGenerationInformation();

  boolean isDefaultValue();
}
