// Stand-in for outside code: org.mule.tooling.client.api.tryit.MessageHistory, with the members its callers use.
package org.mule.tooling.client.api.tryit;

import java.io.Serializable;
import java.util.List;

import org.mule.tooling.client.api.types.Transaction;

/** What an application's try-it run recorded: one transaction per message that went through it. */
public class MessageHistory implements Serializable {

  private List<Transaction> transactions;

  public List<Transaction> getTransactions() {
    return transactions;
  }

  public void setTransactions(List<Transaction> transactions) {
    this.transactions = transactions;
  }
}
