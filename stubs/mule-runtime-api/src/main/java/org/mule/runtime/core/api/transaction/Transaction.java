// Stand-in for outside code: a running transaction.
package org.mule.runtime.core.api.transaction;

public interface Transaction {

  void begin();

  void commit();

  void rollback();

  boolean isXA();
}
