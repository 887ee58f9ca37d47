// Stand-in for outside code: org.mule.runtime.extension.api.model.operation.ImmutableOperationModel, with the members its callers use.
package org.mule.runtime.extension.api.model.operation;

public class ImmutableOperationModel {
}
