package examples;

import com.garletia.mule.runtime.transaction.internal.XaTypedTransactionFactory;

import org.mule.runtime.api.tx.TransactionType;
import org.mule.runtime.core.api.transaction.Transaction;
import org.mule.runtime.core.api.transaction.TypedTransactionFactory;

/**
 * 035: the runtime's part: it picks the factory that makes the kind of transaction a configuration asks for, begins
 * one and ends it. Usage: XaTransactionExample &lt;transaction type: LOCAL or XA&gt; [commit|rollback].
 */
public class XaTransactionExample {

  public static void main(String[] args) {
    TypedTransactionFactory factory = new XaTypedTransactionFactory();
    TransactionType wanted;
    try {
      wanted = TransactionType.valueOf(args.length > 0 ? args[0] : "");
    } catch (IllegalArgumentException e) {
      System.out.println(Errors.describe(e));
      System.exit(1);
      return;
    }
    System.out.println("asked for a " + wanted + " transaction; the factory makes " + factory.getType()
        + " transactions and is transacted: " + factory.isTransacted());
    if (factory.getType() != wanted) {
      System.out.println("not this factory: no transaction begun");
      return;
    }
    Transaction transaction = factory.beginTransaction();
    System.out.println("began " + transaction + ", XA: " + transaction.isXA());
    if (args.length > 1 && args[1].equals("rollback")) {
      transaction.rollback();
    } else {
      transaction.commit();
    }
    System.out.println("ended " + transaction);
  }
}
