// Stand-in for outside code: makes and begins transactions.
package org.mule.runtime.core.api.transaction;

public interface TransactionFactory {

  Transaction beginTransaction();

  boolean isTransacted();
}
