// Stand-in for outside code: org.mule.tooling.client.api.extension.model.parameter.ParameterModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.parameter;

public interface ParameterModel {
}
