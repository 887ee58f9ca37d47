// Stand-in for outside code: org.mule.runtime.api.meta.model.operation.HasOperationModels, with the members its callers use.
package org.mule.runtime.api.meta.model.operation;

import java.util.List;

/** A model that holds OperationModels. */
public interface HasOperationModels {

  List<OperationModel> getOperationModels();
}
