// Stand-in for outside code: org.mule.tooling.client.api.extension.model.operation.OperationModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.operation;

public interface OperationModel {

  String getName();

  /** The operation's parameters, in groups; a model that knows none has no groups. */
  default java.util.List<org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel> getParameterGroupModels() {
    return java.util.Collections.emptyList();
  }
}
