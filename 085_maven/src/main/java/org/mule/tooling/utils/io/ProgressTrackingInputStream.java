/*
 * Turns reading into progress: each byte passed through counts as one unit of work, so a task
 * whose total is the byte length reaches it at end of stream.
 */
package org.mule.tooling.utils.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reports every byte read from the wrapped stream as work done on the monitor.
 */
public class ProgressTrackingInputStream extends FilterInputStream {

  private final IProgressMonitor monitor;

  public ProgressTrackingInputStream(InputStream in, IProgressMonitor monitor) {
    super(in);
    this.monitor = monitor;
  }

  @Override
  public int read() throws IOException {
    int b = super.read();
    // End of stream (-1) is not counted.
    if (b != -1) {
      monitor.worked(1);
    }
    return b;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    int count = super.read(b, off, len);
    // Only positive counts are reported, which skips -1 at end of stream and zero-length reads.
    // FilterInputStream's read(byte[]) goes through this method, so it is counted too.
    if (count > 0) {
      monitor.worked(count);
    }
    return count;
  }
}
