/*
 * Gives SLF4J loggers a base class that turns every Marker-taking method into one line printed to
 * System.out, "Marker log: " plus the marker, dropping the message, arguments and throwable. Each
 * isXEnabled(Marker) check prints that line too and answers false, so marked calls bypass
 * MuleLogger's level flags and per-thread streams. Subclasses implement the marker-free methods
 * and can use print to render a throwable as text.
 */
package org.mule.tooling.maven.embedded.log;

import java.io.PrintWriter;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.slf4j.Logger;
import org.slf4j.Marker;

public abstract class Slf4jLoggerAdapter implements Logger {

  /**
   * Renders the stack trace of the given throwable as a string.
   */
  protected String print(Throwable e) {
    // The whole trace, causes included, is collected in memory; the PrintWriter and toString both
    // use the platform default charset, so the bytes decode back consistently.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintWriter writer = new PrintWriter(out);
    e.printStackTrace(writer);
    // Without the flush, text still in PrintWriter's buffer would not yet be in out, and the
    // returned string could be cut short.
    writer.flush();
    return out.toString();
  }

  private void defaultLog(Marker marker) {
    // Writes straight to System.out rather than the per-thread streams; a null marker prints as
    // "Marker log: null".
    System.out.println("Marker log: " + marker);
  }

  @Override
  public void debug(Marker marker, String arg0) {
    defaultLog(marker);
  }

  @Override
  public void debug(Marker marker, String arg0, Object arg1) {
    defaultLog(marker);
  }

  @Override
  public void debug(Marker marker, String arg0, Object... arg1) {
    defaultLog(marker);
  }

  @Override
  public void debug(Marker marker, String arg0, Throwable arg1) {
    defaultLog(marker);
  }

  @Override
  public void debug(Marker marker, String arg0, Object arg1, Object arg2) {
    defaultLog(marker);
  }

  @Override
  public void error(Marker marker, String arg0) {
    defaultLog(marker);
  }

  @Override
  public void error(Marker marker, String arg0, Object arg1) {
    defaultLog(marker);
  }

  @Override
  public void error(Marker marker, String arg0, Object... arg1) {
    defaultLog(marker);
  }

  @Override
  public void error(Marker marker, String arg0, Throwable arg1) {
    defaultLog(marker);
  }

  @Override
  public void error(Marker marker, String arg0, Object arg1, Object arg2) {
    defaultLog(marker);
  }

  @Override
  public void info(Marker marker, String arg0) {
    defaultLog(marker);
  }

  @Override
  public void info(Marker marker, String arg0, Object arg1) {
    defaultLog(marker);
  }

  @Override
  public void info(Marker marker, String arg0, Object... arg1) {
    defaultLog(marker);
  }

  @Override
  public void info(Marker marker, String arg0, Throwable arg1) {
    defaultLog(marker);
  }

  @Override
  public void info(Marker marker, String arg0, Object arg1, Object arg2) {
    defaultLog(marker);
  }

  @Override
  public boolean isDebugEnabled(Marker marker) {
    // Answering false tells callers that check first to skip marked logging altogether, whatever
    // the plain level settings are.
    defaultLog(marker);
    return false;
  }

  @Override
  public boolean isErrorEnabled(Marker marker) {
    defaultLog(marker);
    return false;
  }

  @Override
  public boolean isInfoEnabled(Marker marker) {
    defaultLog(marker);
    return false;
  }

  @Override
  public boolean isTraceEnabled(Marker marker) {
    defaultLog(marker);
    return false;
  }

  @Override
  public boolean isWarnEnabled(Marker marker) {
    defaultLog(marker);
    return false;
  }

  @Override
  public void trace(Marker marker, String arg0) {
    defaultLog(marker);
  }

  @Override
  public void trace(Marker marker, String arg0, Object arg1) {
    defaultLog(marker);
  }

  @Override
  public void trace(Marker marker, String arg0, Object... arg1) {
    defaultLog(marker);
  }

  @Override
  public void trace(Marker marker, String arg0, Throwable arg1) {
    defaultLog(marker);
  }

  @Override
  public void trace(Marker marker, String arg0, Object arg1, Object arg2) {
    defaultLog(marker);
  }

  @Override
  public void warn(Marker marker, String arg0) {
    defaultLog(marker);
  }

  @Override
  public void warn(Marker marker, String arg0, Object arg1) {
    defaultLog(marker);
  }

  @Override
  public void warn(Marker marker, String arg0, Object... arg1) {
    defaultLog(marker);
  }

  @Override
  public void warn(Marker marker, String arg0, Throwable arg1) {
    defaultLog(marker);
  }

  @Override
  public void warn(Marker marker, String arg0, Object arg1, Object arg2) {
    // Marked warnings also go to System.out, not to an error stream.
    defaultLog(marker);
  }
}
