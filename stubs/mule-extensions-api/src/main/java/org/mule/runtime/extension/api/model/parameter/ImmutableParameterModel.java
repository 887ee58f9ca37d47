// Stand-in for outside code: org.mule.runtime.extension.api.model.parameter.ImmutableParameterModel, with the members its callers use.
package org.mule.runtime.extension.api.model.parameter;

public class ImmutableParameterModel {
}
