/*
 * Stops the runtime by running the given script with the stop argument. On Windows it runs nothing
 * and reports DONE.
 */
package org.mule.tooling.runtime.launch.termination;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.SystemUtils;

public class StopCommand extends ShellTerminationCommand {

  private final String muleScript;

  public StopCommand(String muleScript) {
    this.muleScript = muleScript;
  }
  
  @Override
  public TerminationStatus doExecute() {
    if (SystemUtils.IS_OS_WINDOWS) {
      return TerminationStatus.DONE;
    }
    return super.doExecute();
  }

  @Override
  protected List<String> getTerminationCommand() {
    return Arrays.asList(this.muleScript, "stop");
  }

}
