/*
 * Operations for running Maven with a command line, reporting completion to a callback and writing
 * console output to a stream.
 */
package org.mule.tooling.maven.runner;

import java.io.File;
import java.io.OutputStream;

import org.eclipse.core.resources.IProject;
import org.mule.tooling.maven.cmdline.MavenCommandLine;

public interface MavenRunner {
  public void run(File pomFile, MavenCommandLine commandLine, MavenRunnerCallback callback, OutputStream consoleOutputStream) throws MavenExecutionException;
  public void cancelBuild();

  public void runBare(MavenCommandLine commandLine, MavenRunnerCallback callback, OutputStream consoleOutputStream);
  public void run(IProject project, MavenCommandLine commandLine, MavenRunnerCallback callback, OutputStream consoleOutputStream) throws MavenExecutionException;

   /**
    * Interface fields are implicitly public static final, so these are constants shared by every
    * implementation.
    */
   String BUILD_INTERRUPTED_MESSAGE = "Build interrupted by user";
   String WARNING_PREFIX = "[WARNING] ";
}
