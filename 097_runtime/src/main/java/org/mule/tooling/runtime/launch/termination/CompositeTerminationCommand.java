/*
 * Runs a list of termination steps in order, stopping early once the runtime is no longer alive.
 * Setting the checker also passes that same checker to every child, so each child's own gate and
 * this loop test liveness the same way. A child that throws is logged as a warning and the loop
 * moves on. The composite itself always reports DONE, so retrying is left to wrappers inside the
 * list.
 */
package org.mule.tooling.runtime.launch.termination;

import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.runtime.MuleRuntimePlugin;

public class CompositeTerminationCommand extends BaseTerminationCommand {
  
  private final List<TerminationCommand> commands;
  
  public CompositeTerminationCommand(List<TerminationCommand> commands) {
    this.commands = commands;
  }
  
  @Override
  public void setRuntimeChecker(Callable<Boolean> runtimeChecker) {
    super.setRuntimeChecker(runtimeChecker);
    this.commands.forEach(command -> command.setRuntimeChecker(runtimeChecker));
  }
  
  @Override
  protected TerminationStatus doExecute() {
    for (TerminationCommand command : this.commands) {
      try {
        TerminationStatus status = command.execute();
        // Liveness is checked again after each child. If the runtime is down, the remaining
        // children are skipped. If it is still alive, a RETRY result is only logged and the next
        // child runs.
        if (isRuntimeAlive()) {
          if (TerminationCommand.TerminationStatus.RETRY.equals(status)) {
            MuleRuntimePlugin.getDefault().getLog()
                .log(new Status(IStatus.WARNING, "org.mule.tooling.runtime", "Termination command " + command + " indicate retry action is necessary, moving on to next one"));
          }
          continue;
        } else {
          break;
        }
      } catch (Exception e) {
        MuleRuntimePlugin.getDefault().getLog()
            .log(new Status(IStatus.WARNING, "org.mule.tooling.runtime", "There was an error while terminating runtime with " + command, e));
      }
    }
    return TerminationStatus.DONE;
  }
  
  @Override
  public String toString() {
    return "CompositeTerminationCommand [commands=" + this.commands + "]";
  }
}
