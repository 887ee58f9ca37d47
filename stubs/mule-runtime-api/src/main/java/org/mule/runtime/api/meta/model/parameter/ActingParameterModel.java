// Stand-in for outside code: org.mule.runtime.api.meta.model.parameter.ActingParameterModel, with the members its callers use.
package org.mule.runtime.api.meta.model.parameter;

/** A parameter a value or sample data provider needs, and the expression that extracts it from the component. */
public interface ActingParameterModel {

  String getName();

  boolean isRequired();

  String getExtractionExpression();
}
