// Stand-in for outside code: org.mule.runtime.api.meta.model.operation.HasOperationModels, with the members its callers use.
package org.mule.runtime.api.meta.model.operation;

public interface HasOperationModels {
}
