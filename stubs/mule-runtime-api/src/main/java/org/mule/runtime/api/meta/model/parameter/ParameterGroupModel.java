// Stand-in for outside code: org.mule.runtime.api.meta.model.parameter.ParameterGroupModel, with the members its callers use.
package org.mule.runtime.api.meta.model.parameter;

public interface ParameterGroupModel {
}
