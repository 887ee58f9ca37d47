/*
 * Command-line extension that appends a --settings option pointing at the user settings file from
 * MavenCore.
 */
package org.mule.tooling.maven.runner;

import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.maven.cmdline.MavenCommandLine;

public class LoginAwareMavenRunner implements MavenCommandLineRunnerDefinition {

  @Override
  public MavenCommandLine  buildCommand(MavenCommandLine commandLine) {
    // Unlike the global and security overrides there is no presence check: the quoted path is
    // always appended, e.g. mvn install --settings "<absolute path>".
    StringBuilder commandBuilder = new StringBuilder(commandLine.getCommand());
      String newSettingsFile = MavenCore.getUserSettingsFile().getAbsolutePath();
      if (newSettingsFile != null) {
        commandBuilder.append(" --settings ");
        commandBuilder.append("\"" + newSettingsFile + "\"");
      }

    return MavenCommandLine.fromString(commandBuilder.toString());
  }
}
