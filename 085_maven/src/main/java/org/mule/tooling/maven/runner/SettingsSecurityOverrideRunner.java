/*
 * Command-line extension that points Maven at a settings-security file when the preference to
 * override it is enabled.
 */
package org.mule.tooling.maven.runner;

import java.io.File;
import java.util.Optional;

import org.mule.tooling.core.m2.MavenCorePreferences;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.maven.cmdline.MavenCommandLine;

public class SettingsSecurityOverrideRunner implements MavenCommandLineRunnerDefinition {
  public static final String SETTINGS_SECURITY_PARAMETER = "-Dsettings.security=";


  @Override
  public MavenCommandLine  buildCommand(MavenCommandLine commandLine) {

    StringBuilder commandBuilder = new StringBuilder(commandLine.getCommand());


    // Both the preference and a file from MavenCore are needed; otherwise the command text is
    // returned unchanged.
    if (MavenCorePreferences.isSettingsSecurityOverriden()) {

      Optional<File> mavenSettingsSecurity = MavenCore.getMavenSettingsSecurity();

      if (mavenSettingsSecurity.isPresent()) {
        String newSettingsSecurityFile = mavenSettingsSecurity.get().getAbsolutePath();

        if (newSettingsSecurityFile != null) {
          // Adds a space, then the system property with the quoted path, e.g. mvn package becomes
          // mvn package -Dsettings.security="<absolute path>".
          commandBuilder.append(" " + SETTINGS_SECURITY_PARAMETER);
          commandBuilder.append("\"" + newSettingsSecurityFile + "\"");
        }
      }
    }

    return MavenCommandLine.fromString(commandBuilder.toString());
  }

}
