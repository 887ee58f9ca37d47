/*
 * Fills an AdditionalPlugin from Maven-style coordinates and an optional target, then prints it
 * together with the four bootstrap folders that JubulaBootstrapUtils derives from the build
 * folder.
 */
package examples;

import java.io.File;

import org.mule.tooling.jubula.AdditionalPlugin;
import org.mule.tooling.jubula.JubulaBootstrapUtils;

/**
 * 084: an additional plug-in of a UI-test bootstrap, its target checked (aut, the default; jubula; server), and the
 * bootstrap's folders under a build folder.
 * Usage: JubulaExample &lt;build folder&gt; &lt;groupId:artifactId:version&gt; [target].
 */
public class JubulaExample {

  public static void main(String[] args) {
    if (args.length < 2 || args[1].split(":").length != 3) {
      System.err.println("usage: JubulaExample <build folder> <groupId:artifactId:version> [target]");
      System.exit(2);
    }
    File build = new File(args[0]);
    String[] coordinates = args[1].split(":");
    AdditionalPlugin plugin = new AdditionalPlugin();
    plugin.setGroupId(coordinates[0]);
    plugin.setArtifactId(coordinates[1]);
    plugin.setVersion(coordinates[2]);
    try {
      // Without a third argument setTarget is never called, so the plug-in keeps the target it
      // starts with. If setTarget rejects a target with a RuntimeException, the run ends with code
      // 1 before anything is printed.
      if (args.length > 2) {
        plugin.setTarget(args[2]);
      }
    } catch (RuntimeException e) {
      System.out.println(Errors.describe(e));
      System.exit(1);
    }
    System.out.println(plugin.getManagementKey() + ":" + plugin.getVersion() + " targets " + plugin.getTarget());
    System.out.println("bootstrap installation: " + JubulaBootstrapUtils.pathToJubulaInstallationDirectory(build));
    System.out.println("  jubula plug-ins:  " + JubulaBootstrapUtils.pathToJubulaPluginsDirectory(build));
    System.out.println("  server plug-ins:  " + JubulaBootstrapUtils.pathToServerPluginsDirectory(build));
    System.out.println("  bundled plug-ins: " + JubulaBootstrapUtils.pathToBundledPluginsDirectory(build));
  }
}
