/*
 * Compound command that runs its children in order. When a child reports interrupted execution
 * after running, it rolls back the children that ran before it. Every child must implement
 * TransactionalCommand, or the casts fail.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;

public class TransactionalCompoundCommand extends CompoundCommand implements TransactionalCommand {

  private boolean interruptedExecution;
  private boolean firstCommand;
  private boolean lastCommand;

  public TransactionalCompoundCommand() {
    // Implementation of a default constructor.
  }

  public TransactionalCompoundCommand(String label) {
    super(label);
  }

  @Override
  public void execute() {
    // An interrupted compound does nothing when executed again.
    if (isInterruptedExecution()) {
      return;
    }
    for (int i = 0; i < getCommands().size(); i++) {
      Command cmd = (Command) getCommands().get(i);
      cmd.execute();
      // The flag is checked after the child has run, so a child can signal interruption from
      // inside its own execute.
      if (((TransactionalCommand) cmd).isInterruptedExecution()) {
        setInterruptedExecution(true);
        // Roll back all commands executed before the interrupted one
        undoPreviousCommands(i);
        break;
      }
    }
  }

  /**
   * For lastPosition 3, children 2, 1 and 0 are undone in reverse order. Children whose canUndo is
   * false are skipped, and each undone child is marked interrupted.
   */
  public void undoPreviousCommands(int lastPosition) {
    for (int i = lastPosition - 1; i >= 0; i--) {
      Command command = (Command) getCommands().get(i);
      if (command.canUndo()) {
        command.undo();
        ((TransactionalCommand)command).setInterruptedExecution(true);
      }
    }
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

  @Override
  public void undo() {
    // Undo is skipped once interrupted, because execute has already rolled back the earlier
    // children.
    if (isInterruptedExecution()) {
      return;
    }
    super.undo();
  }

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
