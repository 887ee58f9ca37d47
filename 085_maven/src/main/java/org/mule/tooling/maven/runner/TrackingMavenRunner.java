/*
 * Decorates a runner so that each build's wall-clock duration is measured and logged when the
 * plugin's build-time tracking is on. Each run method wraps the caller's callback in a
 * TrackingCallback that holds the start time and the inner runner. When the inner runner reports
 * finished, the elapsed time is logged and then the original callback receives the same result.
 * cancelBuild is forwarded without any tracking.
 */
package org.mule.tooling.maven.runner;

import java.io.File;
import java.io.OutputStream;

import org.eclipse.core.resources.IProject;
import org.mule.tooling.maven.MavenPlugin;
import org.mule.tooling.maven.cmdline.MavenCommandLine;

public class TrackingMavenRunner implements MavenRunner {
  private final MavenRunner mavenRunner;

  public TrackingMavenRunner(MavenRunner mavenRunner) {
    this.mavenRunner = mavenRunner;
  }

  @Override
  public void run(File pomFile, MavenCommandLine commandLine, MavenRunnerCallback callback, OutputStream outputStream) throws MavenExecutionException {
    // The start time is taken when this method is called and travels with the callback, so each
    // run is timed on its own.
    mavenRunner.run(pomFile, commandLine, new TrackingCallback(mavenRunner, callback, System.currentTimeMillis()), outputStream);
  }

  @Override
  public void cancelBuild() {
    mavenRunner.cancelBuild();
  }

  @Override
  public void runBare(MavenCommandLine commandLine, MavenRunnerCallback callback, OutputStream outputStream) {
    mavenRunner.runBare(commandLine, new TrackingCallback(mavenRunner, callback, System.currentTimeMillis()), outputStream);
  }

  @Override
  public void run(IProject project, MavenCommandLine commandLine, MavenRunnerCallback callback, OutputStream outputStream) throws MavenExecutionException {
    mavenRunner.run(project, commandLine, new TrackingCallback(mavenRunner, callback, System.currentTimeMillis()), outputStream);
  }

  private static class TrackingCallback implements MavenRunnerCallback {
    private final long ini;
    private final MavenRunner runner;
    private final MavenRunnerCallback callback;

    public TrackingCallback(MavenRunner runner, MavenRunnerCallback callback, long ini) {
      this.runner = runner;
      this.callback = callback;
      this.ini = ini;
    }

    @Override
    public void finished(int result) {
      // Logging happens before the caller is notified; e.g. a build started at 1000 ms and
      // finished at 3500 ms logs *** 2500 followed by the inner runner's toString.
      track(ini);
      this.callback.finished(result);
    }

    private void track(long ini) {
      if (MavenPlugin.trackBuildTimes())
        MavenPlugin.logInfo(" *** " + (System.currentTimeMillis() - ini) + " " + runner);
    }
  }
}
