// Stand-in for outside code: org.mule.runtime.api.meta.model.parameter.FieldValueProviderModel, with the members its callers use.
package org.mule.runtime.api.meta.model.parameter;

/** A value provider for a field inside a parameter, found by its target selector. */
public interface FieldValueProviderModel extends ValueProviderModel {

  String getTargetSelector();
}
