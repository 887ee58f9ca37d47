// Stand-in for outside code: org.mule.runtime.api.meta.model.parameter.ParameterModel, with the members its callers use.
package org.mule.runtime.api.meta.model.parameter;

public interface ParameterModel {
}
