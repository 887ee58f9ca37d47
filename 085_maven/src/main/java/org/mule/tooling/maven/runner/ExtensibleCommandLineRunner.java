/*
 * Decorates another runner so that command lines pass through the registered command-line
 * extensions before the build runs. The pom-file run and runBare rewrite the command line, while
 * the project run and cancelBuild forward their arguments unchanged.
 */
package org.mule.tooling.maven.runner;

import java.io.File;
import java.io.OutputStream;

import org.eclipse.core.resources.IProject;
import org.mule.tooling.maven.cmdline.MavenCommandLine;

public class ExtensibleCommandLineRunner implements MavenRunner {

  private MavenRunner runner;

  public ExtensibleCommandLineRunner(MavenRunner runner) {
    this.runner = runner;
  }

  @Override
  public void run(File pomFile, MavenCommandLine commandLine, MavenRunnerCallback callback, OutputStream outputStream) throws MavenExecutionException {
    // Extensions are read and applied on every call; this class caches nothing.
    runner.run(pomFile, ExtensibleCommandLineRunnerExtension.getCommandLine(commandLine), callback, outputStream);
  }

  @Override
  public void cancelBuild() {
    runner.cancelBuild();
  }

  @Override
  public void runBare(MavenCommandLine commandLine, MavenRunnerCallback callback, OutputStream outputStream) {
    runner.runBare(ExtensibleCommandLineRunnerExtension.getCommandLine(commandLine), callback, outputStream);
  }

  @Override
  public void run(IProject project, MavenCommandLine commandLine, MavenRunnerCallback callback, OutputStream outputStream) throws MavenExecutionException {
    runner.run(project, commandLine, callback, outputStream);
  }

}
