/*
 * Base for SLF4J loggers that implements every Marker overload and offers helpers that turn
 * arguments and throwables into text. Marker calls neither format nor filter: each prints only the
 * marker to standard output. The Marker isXEnabled checks also report false. Subclasses therefore
 * implement only the plain-message methods.
 */
package org.mule.tooling.mule.log;

import java.io.PrintWriter;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.slf4j.Logger;
import org.slf4j.Marker;

public abstract class Slf4jLoggerAdapter implements Logger {

  /**
   * Joins the arguments' string forms with a comma and a space: print("a", 1, null) gives "a, 1,
   * null", and no arguments give an empty string.
   */
  protected String print(Object... objects) {
    StringBuilder stringBuilder = new StringBuilder();
    for (int i = 0; i < objects.length; i++) {
      stringBuilder.append(objects[i]);
      if (i != objects.length - 1) {
        stringBuilder.append(", ");
      }
    }
    return stringBuilder.toString();
  }

  /**
   * Captures the full stack trace as text; the flush is needed because the PrintWriter buffers,
   * and without it the stream could still be empty when read.
   */
  protected String print(Throwable e) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintWriter writer = new PrintWriter(out);
    e.printStackTrace(writer);
    writer.flush();
    return out.toString();
  }

  /**
   * Prints only the marker's string form, with no level tag; none of the overloads below ever uses
   * the format string or arguments.
   */
  private void defaultLog(Marker marker) {
    System.out.println("Marker log: " + marker);
  }

  /**
   * Like every Marker overload here, this drops the message and writes only the marker line,
   * whether or not the subclass has the level enabled.
   */
  @Override
  public void debug(Marker marker, String format) {
    defaultLog(marker);
  }

  @Override
  public void debug(Marker marker, String format, Object arg) {
    defaultLog(marker);
  }

  @Override
  public void debug(Marker marker, String format, Object... args) {
    defaultLog(marker);
  }

  @Override
  public void debug(Marker marker, String format, Throwable throwable) {
    defaultLog(marker);
  }

  @Override
  public void debug(Marker marker, String format, Object arg, Object arg2) {
    defaultLog(marker);
  }

  @Override
  public void error(Marker marker, String format) {
    defaultLog(marker);
  }

  @Override
  public void error(Marker marker, String format, Object arg) {
    defaultLog(marker);
  }

  @Override
  public void error(Marker marker, String format, Object... args) {
    defaultLog(marker);
  }

  @Override
  public void error(Marker marker, String format, Throwable throwable) {
    defaultLog(marker);
  }

  @Override
  public void error(Marker marker, String format, Object arg, Object arg2) {
    defaultLog(marker);
  }

  @Override
  public void info(Marker marker, String format) {
    defaultLog(marker);
  }

  @Override
  public void info(Marker marker, String format, Object arg) {
    defaultLog(marker);
  }

  @Override
  public void info(Marker marker, String format, Object... args) {
    defaultLog(marker);
  }

  @Override
  public void info(Marker marker, String format, Throwable throwable) {
    defaultLog(marker);
  }

  @Override
  public void info(Marker marker, String format, Object arg, Object arg2) {
    defaultLog(marker);
  }

  /**
   * Prints the marker as a side effect, then answers false whatever the subclass level, so callers
   * that guard marker logging with this check skip it.
   */
  @Override
  public boolean isDebugEnabled(Marker marker) {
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
  public void trace(Marker marker, String format) {
    defaultLog(marker);
  }

  @Override
  public void trace(Marker marker, String format, Object arg) {
    defaultLog(marker);
  }

  @Override
  public void trace(Marker marker, String format, Object... args) {
    defaultLog(marker);
  }

  @Override
  public void trace(Marker marker, String format, Throwable throwable) {
    defaultLog(marker);
  }

  @Override
  public void trace(Marker marker, String format, Object arg, Object arg2) {
    defaultLog(marker);
  }

  @Override
  public void warn(Marker marker, String format) {
    defaultLog(marker);
  }

  @Override
  public void warn(Marker marker, String format, Object arg) {
    defaultLog(marker);
  }

  @Override
  public void warn(Marker marker, String format, Object... args) {
    defaultLog(marker);
  }

  @Override
  public void warn(Marker marker, String format, Throwable throwable) {
    defaultLog(marker);
  }

  @Override
  public void warn(Marker marker, String format, Object arg, Object arg2) {
    defaultLog(marker);
  }
}
