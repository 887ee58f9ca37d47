/*
 * Flags that let chained commands report an interrupted execution and mark which one comes first
 * or last.
 */
package org.mule.tooling.messageflow.command;

public interface TransactionalCommand {

  boolean isInterruptedExecution();

  void setInterruptedExecution(boolean interruptedExecution);

  void setFirstCommand(boolean value);

  void setLastCommand(boolean value);

  boolean isFirstCommand();

  boolean isLastCommand();
}
