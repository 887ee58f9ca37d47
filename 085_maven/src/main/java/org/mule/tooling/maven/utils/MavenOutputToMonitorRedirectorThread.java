package org.mule.tooling.maven.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reads a Maven build's output line by line until end of stream or interruption: each line becomes the
 * monitor's sub-task and is copied to the next stream. The monitor is done when the output ends. Neither
 * stream is closed here.
 */
public class MavenOutputToMonitorRedirectorThread extends Thread {

  private final InputStream inputStream;
  private final IProgressMonitor monitor;
  private final String taskName;
  private final OutputStream nextOutputStream;
  private int progressUpperLimit = IProgressMonitor.UNKNOWN;

  public MavenOutputToMonitorRedirectorThread(InputStream inputStream, IProgressMonitor monitor, String taskName,
                                              OutputStream nextOutputStream) {
    super("MavenOutputToMonitorRedirectorThread");
    this.inputStream = inputStream;
    this.monitor = monitor;
    this.taskName = taskName;
    this.nextOutputStream = nextOutputStream;
  }

  @Override
  public void run() {
    monitor.beginTask(taskName, progressUpperLimit);
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
    PrintWriter writer = nextOutputStream == null ? null : new PrintWriter(nextOutputStream);
    try {
      String line;
      while ((line = reader.readLine()) != null && !isInterrupted()) {
        monitor.subTask(line);
        monitor.worked(1);
        if (writer != null) {
          writer.println(line);
          writer.flush();
        }
      }
    } catch (IOException e) {
      // the writing end closed: the build is over
    } finally {
      monitor.done();
    }
  }

  /** The total work of the task: one unit a line of output. */
  public void setProgressUpperLimit(int progressUpperLimit) {
    this.progressUpperLimit = progressUpperLimit;
  }
}
