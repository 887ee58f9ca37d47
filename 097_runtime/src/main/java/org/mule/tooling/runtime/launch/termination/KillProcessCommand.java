/*
 * Builds the OS-level force-kill command for the process whose id is stored in a PID file.
 * Starting, waiting for and judging the command is done by ShellTerminationCommand.
 */
package org.mule.tooling.runtime.launch.termination;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SystemUtils;

public class KillProcessCommand extends ShellTerminationCommand {

  private final Path pidFile;

  public KillProcessCommand(Path pidFile) {
    this.pidFile = pidFile;
  }
  
  @Override
  protected List<String> getTerminationCommand() throws IOException {
    List<String> mainCommandList = new ArrayList<>();
    // With no PID file the list stays empty, which the shell base treats as nothing to run and
    // reports DONE.
    if (Files.exists(pidFile)) {
      try (InputStream stream = Files.newInputStream(pidFile)) {
          // The whole file content, trimmed, is used as the pid text; it is not parsed as a
          // number.
          String pid = IOUtils.toString(stream).trim();

          // An unsupported OS throws a RuntimeException, which the base's IOException handler does
          // not catch, so it leaves doExecute.
          if (SystemUtils.IS_OS_WINDOWS) {
            // OS = Windows
            mainCommandList = Arrays.asList("taskkill", "/F", "/PID", pid);
          } else if (SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_LINUX) {
            // OS = Mac or Linux
            mainCommandList = Arrays.asList("kill", "-9", pid);
          } else {
            // OS = Other
            throw new RuntimeException("Not able to find the proper process termination command for this OS");
          }
      }
    }
    return mainCommandList;
  }

}
