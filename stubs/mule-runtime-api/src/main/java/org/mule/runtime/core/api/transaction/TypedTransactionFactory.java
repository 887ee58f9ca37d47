// Stand-in for outside code: a transaction factory that tells which kind of transaction it makes.
package org.mule.runtime.core.api.transaction;

import org.mule.runtime.api.tx.TransactionType;

public interface TypedTransactionFactory extends TransactionFactory {

  TransactionType getType();
}
