/*
 * Checks that XaTypedTransactionFactory reports XA as its type, and that the transaction its
 * beginTransaction returns answers true to isXA, so the declared type and the transaction it makes
 * agree.
 */
package com.garletia.mule.runtime.transaction.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.mule.runtime.api.tx.TransactionType;
import org.mule.runtime.core.api.transaction.TypedTransactionFactory;

class XaTypedTransactionFactoryTest {

  @Test
  void makesXaTransactionsAndSaysSo() {
    TypedTransactionFactory factory = new XaTypedTransactionFactory();
    assertEquals(TransactionType.XA, factory.getType());
    assertTrue(factory.beginTransaction().isXA());
  }
}
