/*
 * Runs a subclass-supplied command line as a child process and maps the outcome to a termination
 * status. The child shares this JVM's stdout and stderr and is given up to five seconds to exit.
 * It is force-killed and RETRY is returned if it does not exit in time or exits non-zero.
 */
package org.mule.tooling.runtime.launch.termination;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.mule.tooling.runtime.MuleRuntimePlugin;

public abstract class ShellTerminationCommand extends BaseTerminationCommand {

  private static final int MAX_WAIT_MILLIS = 5000;
  private static final int SUCCESS_STATUS = 0;

  @Override
  protected TerminationStatus doExecute() {
    try {
      List<String> terminationCommand = getTerminationCommand();
      // An empty command means there is nothing to run, which yields DONE.
      if (!terminationCommand.isEmpty()) {
        MuleRuntimePlugin.logInfo("Starting shell termination command \"" + terminationCommand + "\"");
        Process terminationProcess = new ProcessBuilder(terminationCommand)
          .redirectError(ProcessBuilder.Redirect.INHERIT)
          .redirectOutput(ProcessBuilder.Redirect.INHERIT)
          .start();
        // This is logged as soon as the process has started, before waiting for it.
        MuleRuntimePlugin.logInfo("Finished shell termination command \"" + terminationCommand + "\"");
        boolean exited = false;
        try {
          // An interrupt leaves exited false, so the process is destroyed and RETRY is returned.
          exited = terminationProcess.waitFor(MAX_WAIT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
          //ignore
        }
  
        // exitValue is read only when exited is true, because the short-circuit skips it
        // otherwise.
        if (!exited || terminationProcess.exitValue() != SUCCESS_STATUS) {
          terminationProcess.destroyForcibly();
          return TerminationStatus.RETRY;
        }
      }
    } catch (IOException e) {
      // Failing to build the command or to start the process also asks for a retry.
      return TerminationStatus.RETRY;
    }
    return TerminationStatus.DONE;
  }
  
  protected abstract List<String> getTerminationCommand() throws IOException;
  
  @Override
  public String toString() {
    // getTerminationCommand is called here, so subclasses that read files do that I/O when
    // printed.
    List<String> command = Collections.emptyList();
    try {
      command = getTerminationCommand();
    } catch (IOException e) {
      //Ignore
    }
    return "ShellTerminationCommand [getTerminationCommand()=" + command + "]";
  }
}
