// Stand-in for outside code: org.mule.tooling.client.api.extension.model.operation.OperationModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.operation;

public interface OperationModel {

  String getName();
}
