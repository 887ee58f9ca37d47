// Stand-in for outside code: org.mule.runtime.api.meta.model.operation.ExecutionType, with the members its callers use.
package org.mule.runtime.api.meta.model.operation;

/** How an operation runs. */
public enum ExecutionType {
  CPU_LITE, CPU_INTENSIVE, BLOCKING
}
