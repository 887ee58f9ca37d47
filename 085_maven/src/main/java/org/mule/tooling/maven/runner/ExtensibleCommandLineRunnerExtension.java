/*
 * Binds the mvncommandline extension point: each contribution supplies a definition that rewrites
 * a Maven command line, and getCommandLine applies all of them in turn.
 */
package org.mule.tooling.maven.runner;

import java.util.List;

import org.mule.tooling.maven.cmdline.MavenCommandLine;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

@ExtensionPoint(extensionPointId = "org.mule.tooling.maven.mvncommandline")
public class ExtensibleCommandLineRunnerExtension {

  @ExtensionAttribute
  private MavenCommandLineRunnerDefinition commandLineDefinition;

  public MavenCommandLineRunnerDefinition getCommandLineDefinition() {
    return commandLineDefinition;
  }

  public void setCommandLineDefinition(MavenCommandLineRunnerDefinition commandLineDefinition) {
    this.commandLineDefinition = commandLineDefinition;
  }

  public static MavenCommandLine getCommandLine(MavenCommandLine commandLine) {
    // Only the exact text mvn --version is returned untouched; any other command, including one
    // with extra spaces or arguments, goes through the extensions.
    if (!commandLine.getCommand().equals("mvn --version")) {
      List<ExtensibleCommandLineRunnerExtension> extensions = IExtensionPointReader.create(ExtensibleCommandLineRunnerExtension.class).readAll();
      for (ExtensibleCommandLineRunnerExtension e : extensions) {
        // Each definition gets the previous one's output, so contributions stack in the order
        // readAll returns them; e.g. the settings and global-settings overrides both append their
        // flags to one command.
        commandLine = e.getCommandLineDefinition().buildCommand(commandLine);
      }
      return commandLine;
    } else {
      return commandLine;
    }
  }

}
