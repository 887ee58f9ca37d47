// Stand-in for outside code: org.mule.runtime.extension.api.model.parameter.ImmutableParameterGroupModel, with the members its callers use.
package org.mule.runtime.extension.api.model.parameter;

public class ImmutableParameterGroupModel {
}
