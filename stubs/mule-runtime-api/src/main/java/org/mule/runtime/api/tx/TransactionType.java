// Stand-in for outside code: the kinds of transaction the runtime knows.
package org.mule.runtime.api.tx;

public enum TransactionType {
  LOCAL, XA
}
