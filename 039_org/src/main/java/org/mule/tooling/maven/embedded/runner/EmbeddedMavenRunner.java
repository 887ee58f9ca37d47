/*
 * Runs a Maven build inside the current JVM on a newly started thread, so each run method returns
 * at once and MavenBuildRunnable reports the result through the callback. The entry points differ
 * only in the working directory: the pom's parent folder, a new temporary folder, or the project
 * location. The latest thread and runnable are kept in volatile fields so that cancelBuild, called
 * from another thread, sees them.
 */
package org.mule.tooling.maven.embedded.runner;

import java.io.File;
import java.io.OutputStream;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IProject;
import org.mule.tooling.maven.cmdline.MavenCommandLine;
import org.mule.tooling.maven.runner.MavenExecutionException;
import org.mule.tooling.maven.runner.MavenRunner;
import org.mule.tooling.maven.runner.MavenRunnerCallback;
import org.mule.tooling.maven.runner.MavenRunnerConfiguration;

public class EmbeddedMavenRunner implements MavenRunner {

  private final MavenRunnerConfiguration configuration;

  /**
   * The build thread clears this when it ends, so null means no build is running; a new run
   * overwrites both fields, so cancelBuild reaches only the latest build.
   */
  private volatile Thread buildThread;
  private volatile MavenBuildRunnable mavenBuildRunnable;

  public EmbeddedMavenRunner(MavenRunnerConfiguration configuration) {
    this.configuration = configuration;
  }

  @Override
  public void run(File pomFile, MavenCommandLine commandLine, MavenRunnerCallback callback, OutputStream outputStream)
      throws MavenExecutionException {
    String workingDirectory = pomFile.getParent();
    runInDirectory(workingDirectory, commandLine, callback, outputStream);
  }

  @Override
  public void runBare(MavenCommandLine commandLine, MavenRunnerCallback callback, OutputStream outputStream) {
    // Each call creates a distinct folder, such as <temp>/studio-embedded-maven/<random UUID>;
    // deleteOnExit removes it at JVM exit only if it is empty by then.
    File workingDirectory = generateTempWorkingDirectory();
    runInDirectory(workingDirectory.getAbsolutePath(), commandLine, callback, outputStream);
  }

  private File generateTempWorkingDirectory() {
    File workingDirectory = new File(FileUtils.getTempDirectory(), "studio-embedded-maven" + File.separator + UUID.randomUUID().toString());
    workingDirectory.mkdirs();
    workingDirectory.deleteOnExit();
    return workingDirectory;
  }

  private void runInDirectory(String workingDirectory, MavenCommandLine commandLine, MavenRunnerCallback callback,
      OutputStream outputStream) {
    String threadName = "Maven build: " + commandLine.getRawCommandArguments();
    // The same stream is passed for output and error, so both end up in one place.
    this.mavenBuildRunnable = new MavenBuildRunnable(configuration, workingDirectory, commandLine, callback, outputStream, outputStream);
    buildThread = new Thread(mavenBuildRunnable, threadName) {

      @Override
      public void run() {
        try {
          super.run();
        } finally {
          buildThread = null;
        }
      }

    };
    buildThread.start();
  }

  @Override
  public void cancelBuild() {
    if (buildThread != null) {
      // The flag stops the build at Maven's next event, and the interrupt wakes the thread if it
      // is blocked waiting.
      mavenBuildRunnable.cancel();
      buildThread.interrupt();
    }
  }

  @Override
  public String toString() {
    return "EmbeddedMavenRunner [configuration=" + configuration + "]";
  }

  @Override
  public void run(IProject project, MavenCommandLine commandLine, MavenRunnerCallback callback, OutputStream outputStream)
      throws MavenExecutionException {
    runInDirectory(project.getLocation().toFile().getAbsolutePath(), commandLine, callback, outputStream);
  }

}
