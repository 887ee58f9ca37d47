/*
 * Collects termination steps in call order. build returns the lone step itself, or a composite of
 * all the steps, and then hands the liveness checker to the result.
 */
package org.mule.tooling.runtime.launch.termination;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class TerminationCommandBuilder {

  private Callable<Boolean> runtimeChecker;
  private final List<TerminationCommand> commands = new ArrayList<>();

  public TerminationCommandBuilder with(TerminationCommand... newCommands) {
    commands.addAll(Arrays.asList(newCommands));
    return this;
  }

  public TerminationCommand build() {
    // Both watching and at least one with call must come before build; otherwise
    // IllegalStateException is thrown.
    Preconditions.checkState(runtimeChecker != null, "There is not runtime checker assigned");
    Preconditions.checkState(!commands.isEmpty(), "No termination command");
    TerminationCommand result;
    if (this.commands.size() == 1) {
      result = this.commands.iterator().next();
    } else {
      // The composite keeps this builder's own list, so steps added later through with also join
      // it.
      result = new CompositeTerminationCommand(this.commands);
    }
    result.setRuntimeChecker(runtimeChecker);
    return result;
  }

  public TerminationCommandBuilder watching(Callable<Boolean> runtimeChecker) {
    this.runtimeChecker = runtimeChecker;
    return this;
  }

}
