// Stand-in for outside code: org.mule.tooling.client.api.types.TransactionStatus, with the members its callers use.
package org.mule.tooling.client.api.types;

/** Whether a recorded transaction has ended. */
public enum TransactionStatus {
  COMPLETE
}
