/*
 * Base GEF command that holds the transactional flags. It always reports that it can be undone. A
 * subclass sets interruptedExecution during execute to make a compound parent stop and roll back.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.commands.Command;

public class TransactionalSimpleCommand extends Command implements TransactionalCommand {

  private boolean interruptedExecution;
  private boolean firstCommand;
  private boolean lastCommand;

  public TransactionalSimpleCommand() {
    // Implementation of a default constructor.
  }

  public TransactionalSimpleCommand(String label) {
    super(label);
  }

  @Override
  public boolean canUndo() {
    return true;
  }


  /**
   * The interruptedExecution accessors are synchronized.
   */
  public synchronized boolean isInterruptedExecution() {
    return interruptedExecution;
  }

  public synchronized void setInterruptedExecution(boolean interruptedExecution) {
    this.interruptedExecution = interruptedExecution;
  }

  /**
   * The first and last flags are only stored here and are not read within this class.
   */
  @Override
  public void setFirstCommand(boolean value) {
    firstCommand = value;
  }

  @Override
  public void setLastCommand(boolean value) {
    lastCommand = value;
  }

  @Override
  public boolean isFirstCommand() {
    return firstCommand;
  }

  @Override
  public boolean isLastCommand() {
    return lastCommand;
  }

}
