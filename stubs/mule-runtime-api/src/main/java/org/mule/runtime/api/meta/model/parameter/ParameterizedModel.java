// Stand-in for outside code: org.mule.runtime.api.meta.model.parameter.ParameterizedModel, with the members its callers use.
package org.mule.runtime.api.meta.model.parameter;

public class ParameterizedModel {
}
