// Stand-in for outside code: the runtime's factory of XA transactions.
package org.mule.runtime.core.privileged.transaction.xa;

import org.mule.runtime.core.api.transaction.Transaction;
import org.mule.runtime.core.api.transaction.TransactionFactory;

public class XaTransactionFactory implements TransactionFactory {

  @Override
  public Transaction beginTransaction() {
    XaTransaction transaction = new XaTransaction();
    transaction.begin();
    return transaction;
  }

  @Override
  public boolean isTransacted() {
    return true;
  }

  /** A transaction that takes part in a two-phase commit; the stand-in keeps only its state. */
  static class XaTransaction implements Transaction {

    private String state = "NEW";

    @Override
    public void begin() {
      state = "BEGUN";
    }

    @Override
    public void commit() {
      state = "COMMITTED";
    }

    @Override
    public void rollback() {
      state = "ROLLED_BACK";
    }

    @Override
    public boolean isXA() {
      return true;
    }

    @Override
    public String toString() {
      return "XaTransaction[" + state + "]";
    }
  }
}
