/*
 * Command-line extension that appends a --global-settings option when MavenCore reports a global
 * settings file.
 */
package org.mule.tooling.maven.runner;

import java.io.File;
import java.util.Optional;

import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.maven.cmdline.MavenCommandLine;

public class GlobalSettingsOverrideRunner implements MavenCommandLineRunnerDefinition {


  @Override
  public MavenCommandLine buildCommand(MavenCommandLine commandLine) {

    Optional<File> globalSettingsFile = MavenCore.getGlobalSettingsFile();

    StringBuilder commandBuilder = new StringBuilder(commandLine.getCommand());

    // With no file the command text is returned unchanged; with one, mvn clean becomes mvn clean
    // --global-settings "<absolute path>", quoted so spaces in the path survive.
    if (globalSettingsFile.isPresent()) {
      String newSettingsFile = globalSettingsFile.get().getAbsolutePath();

      if (newSettingsFile != null) {
        commandBuilder.append(" --global-settings ");
        commandBuilder.append("\"" + newSettingsFile + "\"");
      }
    }

    return MavenCommandLine.fromString(commandBuilder.toString());

  }



}
