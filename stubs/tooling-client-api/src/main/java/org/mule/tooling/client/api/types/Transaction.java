// Stand-in for outside code: org.mule.tooling.client.api.types.Transaction, with the members its callers use.
package org.mule.tooling.client.api.types;

import java.io.Serializable;
import java.util.List;

import org.mule.tooling.event.model.MessageModel;

/** One message's way through an application: the message that started it and the components it passed. */
public class Transaction implements Serializable {

  private String id;
  private String globalName;
  private long timestamp;
  private MessageModel message;
  private TransactionStatus transactionStatus;
  private List<TransactionStackEntry> transactionStack;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getGlobalName() {
    return globalName;
  }

  public void setGlobalName(String globalName) {
    this.globalName = globalName;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public MessageModel getMessage() {
    return message;
  }

  public void setMessage(MessageModel message) {
    this.message = message;
  }

  public TransactionStatus getTransactionStatus() {
    return transactionStatus;
  }

  public void setTransactionStatus(TransactionStatus transactionStatus) {
    this.transactionStatus = transactionStatus;
  }

  public List<TransactionStackEntry> getTransactionStack() {
    return transactionStack;
  }

  public void setTransactionStack(List<TransactionStackEntry> transactionStack) {
    this.transactionStack = transactionStack;
  }
}
