/*
 * Implements an SLF4J logger that writes Maven-style lines, prefixed with [INFO], [DEBUG],
 * [WARNING] or [ERROR], to print streams held per thread. Info and debug go to the thread's out
 * stream, warn and error to its err stream, and trace goes to out with no prefix. A thread that
 * never calls setOut or setErr uses System.out and System.err. Every message passes through
 * SLF4J's MessageFormatter, and the Throwable overloads pass the rendered stack trace as the
 * single argument.
 */
package org.mule.tooling.maven.embedded.log;

import java.io.PrintStream;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

public class MuleLogger extends Slf4jLoggerAdapter {

  /*
   * Default levels. Debug, error and warn are overridden by the constructor of each logger
   * instance.  
   */
  private boolean infoEnabled = true;
  /**
   * warnEnabled and debugEnabled gate their logging methods; errorEnabled is only reported by
   * isErrorEnabled, because the error methods print without checking it.
   */
  private boolean warnEnabled = true;
  private boolean errorEnabled = true;
  /**
   * No constructor or setter changes traceEnabled, so trace output stays off unless isTraceEnabled
   * is overridden.
   */
  private boolean debugEnabled = false;
  private boolean traceEnabled = false;

  /**
   * The supplier runs when a thread first reads its value, so that thread gets System.out or
   * System.err as they are at that moment.
   */
  private static ThreadLocal<PrintStream> outStreams = InheritableThreadLocal.withInitial(() -> System.out);
  private static ThreadLocal<PrintStream> errStreams = InheritableThreadLocal.withInitial(() -> System.err);
  
  /**
   * Affects only the calling thread; loggers used on other threads keep writing to their own
   * streams.
   */
  public static void setOut(PrintStream outStream) {
    outStreams.set(outStream);
  }
  
  public static void setErr(PrintStream outStream) {
    errStreams.set(outStream);
  }
  
  public static PrintStream getOutStream() {
    return outStreams.get();
  }

  public static PrintStream getErrStream() {
    return errStreams.get();
  }
  
  /**
   * Removes the calling thread's streams, so its next getOutStream or getErrStream runs the
   * initial supplier again and returns the current System.out or System.err.
   */
  public static void dispose() {
    outStreams.remove();
    errStreams.remove();
  }

  /**
   * Info is always on and trace always off; only debug, error and warn are chosen per instance.
   */
  public MuleLogger(boolean debugEnabled, boolean errorEnabled, boolean warnEnabled) {
    this.debugEnabled = debugEnabled;
    this.errorEnabled = errorEnabled;
    this.warnEnabled = warnEnabled;
  }

  @Override
  public boolean isInfoEnabled() {
    return infoEnabled;
  }

  @Override
  public boolean isDebugEnabled() {
    return debugEnabled;
  }

  @Override
  public boolean isErrorEnabled() {
    return errorEnabled;
  }

  @Override
  public boolean isWarnEnabled() {
    return warnEnabled;
  }

  @Override
  public boolean isTraceEnabled() {
    return traceEnabled;
  }

  /**
   * Trace output uses this overload, so trace lines carry no level prefix.
   */
  private void defaultLog(PrintStream stream, String msg) {
    defaultLog(stream, "", msg);
  }

  /**
   * The prefix and message are printed as one line, then flushed so the line reaches the stream at
   * once even when it buffers.
   */
  private void defaultLog(PrintStream stream, String level, String msg) {
    stream.println(level + msg);
    stream.flush();
  }
  
  private void infoLog(String msg) {
    defaultLog(getOutStream(), "[INFO] ", msg);
  }

  private void debugLog(String msg) {
    defaultLog(getOutStream(), "[DEBUG] ", msg);
  }

  private void warnLog(String msg) {
    defaultLog(getErrStream(), "[WARNING] ", msg);
  }

  private void errorLog(String msg) {
    defaultLog(getErrStream(), "[ERROR] ", msg);
  }

  @Override
  public void info(String msg) {
    infoLog(msg);
  }

  @Override
  public void info(String format, Object arg) {
    // MessageFormatter replaces the first {} with arg; for example "Built {}" with "app" gives
    // "Built app".
    FormattingTuple ta = MessageFormatter.format(format, arg);
    infoLog(ta.getMessage());
  }

  @Override
  public void info(String format, Object... arguments) {
    // Placeholders are filled in order; "{} and {}" with the arguments "a" and "b" becomes "a and
    // b".
    FormattingTuple ta = MessageFormatter.arrayFormat(format, arguments);
    infoLog(ta.getMessage());
  }

  @Override
  public void info(String msg, Throwable t) {
    // The stack trace string is the only argument, so it shows up only where msg contains a {}
    // placeholder; a msg without one is printed as it is.
    FormattingTuple ta = MessageFormatter.format(msg, print(t));
    infoLog(ta.getMessage());
  }

  @Override
  public void info(String format, Object arg1, Object arg2) {
    FormattingTuple ta = MessageFormatter.format(format, arg1, arg2);
    infoLog(ta.getMessage());
  }

  @Override
  public void warn(String msg) {
    // The flag is checked before formatting, so a disabled warn level skips the formatting work.
    if (isWarnEnabled()) {
      warnLog(msg);
    }
  }

  @Override
  public void warn(String format, Object arg) {
    if (isWarnEnabled()) {
      FormattingTuple ta = MessageFormatter.format(format, arg);
      warnLog(ta.getMessage());
    }
  }

  @Override
  public void warn(String format, Object... arguments) {
    if (isWarnEnabled()) {
      FormattingTuple ta = MessageFormatter.arrayFormat(format, arguments);
      warnLog(ta.getMessage());
    }
  }

  @Override
  public void warn(String msg, Throwable t) {
    if (isWarnEnabled()) {
      FormattingTuple ta = MessageFormatter.format(msg, print(t));
      warnLog(ta.getMessage());
    }
  }

  @Override
  public void warn(String format, Object arg1, Object arg2) {
    if (isWarnEnabled()) {
      FormattingTuple ta = MessageFormatter.format(format, arg1, arg2);
      warnLog(ta.getMessage());
    }
  }

  @Override
  public void debug(String msg) {
    // Debug lines go to the out stream rather than the err stream.
    if (isDebugEnabled()) {
      debugLog(msg);
    }
  }

  @Override
  public void debug(String format, Object arg) {
    if (isDebugEnabled()) {
      FormattingTuple ta = MessageFormatter.format(format, arg);
      debugLog(ta.getMessage());
    }
  }

  @Override
  public void debug(String format, Object... arguments) {
    if (isDebugEnabled()) {
      FormattingTuple ta = MessageFormatter.arrayFormat(format, arguments);
      debugLog(ta.getMessage());
    }
  }

  @Override
  public void debug(String msg, Throwable t) {
    if (isDebugEnabled()) {
      FormattingTuple ta = MessageFormatter.format(msg, print(t));
      debugLog(ta.getMessage());
    }
  }

  @Override
  public void debug(String format, Object arg1, Object arg2) {
    if (isDebugEnabled()) {
      FormattingTuple ta = MessageFormatter.format(format, arg1, arg2);
      debugLog(ta.getMessage());
    }
  }

  @Override
  public void error(String msg) {
    // Errors and warnings share the thread's err stream.
    errorLog(msg);
  }

  @Override
  public void error(String format, Object arg) {
    FormattingTuple ta = MessageFormatter.format(format, arg);
    errorLog(ta.getMessage());
  }

  @Override
  public void error(String format, Object... arguments) {
    FormattingTuple ta = MessageFormatter.arrayFormat(format, arguments);
    errorLog(ta.getMessage());
  }

  @Override
  public void error(String msg, Throwable t) {
    FormattingTuple ta = MessageFormatter.format(msg, print(t));
    errorLog(ta.getMessage());
  }

  @Override
  public void error(String format, Object arg1, Object arg2) {
    FormattingTuple ta = MessageFormatter.format(format, arg1, arg2);
    errorLog(ta.getMessage());
  }

  @Override
  public String getName() {
    // Every instance reports this fixed name; the name given to MuleLoggerFactory is not kept.
    return "Studio custom logger";
  }

  @Override
  public void trace(String msg) {
    if (isTraceEnabled()) {
      defaultLog(getOutStream(), msg);
    }
  }

  @Override
  public void trace(String format, Object arg) {
    if (isTraceEnabled()) {
      defaultLog(getOutStream(), MessageFormatter.format(format, arg).getMessage());
    }
  }

  @Override
  public void trace(String format, Object... arguments) {
    if (isTraceEnabled()) {
      defaultLog(getOutStream(), MessageFormatter.arrayFormat(format, arguments).getMessage());
    }
  }

  @Override
  public void trace(String msg, Throwable t) {
    if (isTraceEnabled()) {
      defaultLog(getOutStream(), MessageFormatter.format(msg, print(t)).getMessage());
    }
  }

  @Override
  public void trace(String format, Object arg1, Object arg2) {
    if (isTraceEnabled()) {
      defaultLog(getOutStream(), MessageFormatter.format(format, arg1, arg2).getMessage());
    }
  }

}
