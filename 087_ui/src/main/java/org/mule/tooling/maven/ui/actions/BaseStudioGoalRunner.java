/*
 * Runs a Maven command for a Mule project and waits for its exit code, sending the build output
 * through piped streams. The runner writes into one pipe, and a monitor thread reads it to update
 * the progress monitor, forwarding output to a second pipe. Another thread copies that second pipe
 * into the shared generic output console. Run polls a callback until the result is no longer the
 * running marker. Cancellation, from the monitor or from cancelBuild, stops the runner and turns
 * the result into -31. The mavenRunner field is shared between run and cancelBuild and is cleared
 * when run ends.
 */
package org.mule.tooling.maven.ui.actions;

import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IOConsoleOutputStream;
import org.eclipse.ui.console.MessageConsole;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.MavenPlugin;
import org.mule.tooling.maven.cmdline.MavenCommandLine;
import org.mule.tooling.maven.runner.MavenExecutionException;
import org.mule.tooling.maven.runner.MavenRunner;
import org.mule.tooling.maven.runner.MavenRuntimeException;
import org.mule.tooling.maven.runner.SyncGetResultCallback;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.mule.tooling.maven.ui.utils.MavenUiUtils;
import org.mule.tooling.maven.utils.MavenCompilerPluginUtils;
import org.mule.tooling.maven.utils.MavenOutputToMonitorRedirectorThread;
import org.mule.tooling.maven.utils.OutputRedirectorThread;
import org.mule.tooling.maven.utils.RunnableUtils;
import org.mule.tooling.ui.utils.UiUtils;

import lombok.SneakyThrows;

public class BaseStudioGoalRunner implements StudioGoalRunner {

  private final IMuleProject muleProject;

  private final MavenCommandLine commandLine;

  private MavenRunner mavenRunner;

  /**
   * Set by cancelBuild; when it is true at the end of run, the build result is replaced by -31.
   */
  private boolean cancelled = false;
  private boolean shouldShowConsoleView;

  /**
   * Runs the studio goal, which writes the project's classpath from its pom (with the dependencies' sources when
   * asked).
   */
  public BaseStudioGoalRunner(IMuleProject muleProject, boolean downloadSources) {
    // With downloadSources true, the command becomes "mvn studio:studio -DdownloadSources=true".
    this(muleProject, MavenCommandLine.fromString("mvn studio:studio -DdownloadSources=" + downloadSources));
  }

  public BaseStudioGoalRunner(IMuleProject muleProject, MavenCommandLine commandLine) {
    // The console view is brought forward by default.
    this(muleProject, commandLine, true);
  }

  public BaseStudioGoalRunner(IMuleProject muleProject, MavenCommandLine commandLine, boolean shouldShowConsoleView) {
    this.muleProject = muleProject;
    this.commandLine = commandLine;
    this.shouldShowConsoleView = shouldShowConsoleView;
  }

  private IJavaProject getJavaProject() {
    // A null project passes a null Java project when the runner is looked up.
    return muleProject != null ? muleProject.getJavaProject() : null;
  }


  @Override
  @SneakyThrows
  public int run(File pomFile, IProgressMonitor monitor) {
    // The compilation target is checked before any build output is produced.
    MavenCompilerPluginUtils.checkAndUpdateJavaCompilationTarget(muleProject);
    SyncGetResultCallback callback = new SyncGetResultCallback();
    // Both pipes are closed when the try block exits, whatever the outcome.
    try (PipedOutputStream monitorOutputStream = new PipedOutputStream();
        PipedOutputStream consoleOutputStream = new PipedOutputStream()) {
      mavenRunner = MavenUiUtils.getMavenRunner(getJavaProject());
      mavenRunner.run(pomFile, getCommandLine(), callback, monitorOutputStream);
      // The console pipe is handed to the monitor thread as its second stream, so the console
      // receives what that thread forwards.
      redirectOutputToMonitor(monitorOutputStream, monitor, consoleOutputStream);
      redirectOutputToConsole(consoleOutputStream);
      int result;
      // -1073741824 is returned while the build is still running
      while ((result = callback.getResult(100L)) == -1073741824) {
        if (monitor.isCanceled()) {
          cancelBuild();
          break;
        }
      }
      // This also catches a cancelBuild call that arrives from outside while the loop is still
      // polling.
      if (isCancelled()) {
        result = -31;
      }
      return result;
    } catch (MavenExecutionException e) {
      throw new MavenRuntimeException(e);
    } catch (InterruptedException e) {
      MavenPlugin.logWarning("Maven build interrupted", e);
      // An interrupt or I/O failure returns the same -31 used for cancellation.
      return -31;
    } catch (IOException e) {
      MavenPlugin.logError("Unexpected error executing task", e);
      return -31;
    } finally {
      // Once cleared, a later cancelBuild only sets the flag and has no runner to stop.
      mavenRunner = null;
    }
  }

  protected MavenCommandLine getCommandLine() {
    return commandLine;
  }

  private boolean isCancelled() {
    return cancelled;
  }

  private void redirectOutputToConsole(PipedOutputStream consoleOutputStream) {
    MessageConsole messageConsole = MavenUIPlugin.getDefault().getGenericOutputConsole();

    // Each run opens a new output stream on the shared generic console.
    final IOConsoleOutputStream consoleStream = messageConsole.newOutputStream();

    PipedInputStream inputStream = null;
    try {
      inputStream = new PipedInputStream(consoleOutputStream);
    } catch (IOException e) {
      // should not happen
      throw new RuntimeException("IO exception creating piped streams (should not happen)", e);
    }
    if (shouldShowConsoleView) {
      UiUtils.showConsoleView();
      ConsolePlugin.getDefault().getConsoleManager().showConsoleView(messageConsole);
    }
    // The thread copies the pipe into the console stream and then runs the closing runnable on
    // both streams.
    new OutputRedirectorThread(inputStream,
                               consoleStream,
                               RunnableUtils.newRunnableClosing(inputStream, consoleStream))
                                   .start();
  }

  protected void redirectOutputToMonitor(PipedOutputStream outputStream, IProgressMonitor monitor,
                                         PipedOutputStream osForErrors) {
    // The task name shown on the monitor is "Running " followed by the command text.
    final String taskName = "Running " + commandLine.getCommand();

    PipedInputStream inputStream = null;
    try {
      inputStream = new PipedInputStream(outputStream);
    } catch (IOException e) {
      // should not happen
      throw new RuntimeException("IO exception creating piped streams (should not happen)", e);
    }

    new MavenOutputToMonitorRedirectorThread(inputStream, monitor, taskName, osForErrors).start();
  }

  @Override
  public void cancelBuild() {
    // The runner is null when no build is running, in which case only the flag is set.
    if (mavenRunner != null) {
      mavenRunner.cancelBuild();
    }
    this.cancelled = true;
  }

  /**
   * Takes effect at the next run, when the console redirection checks it.
   */
  public void setShouldShowConsole(boolean shouldShowConsole) {
    this.shouldShowConsoleView = shouldShowConsole;
  }
}
