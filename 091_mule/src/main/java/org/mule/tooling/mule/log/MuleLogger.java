/*
 * Prints SLF4J log calls to standard output, filtered by a minimum level fixed at construction.
 * Each level method checks its isXEnabled guard, formats the message with MessageFormatter, then
 * passes it to a helper that adds a bracketed tag such as [WARNING]. Trace messages get no tag.
 * The Marker overloads come from the parent adapter.
 */
package org.mule.tooling.mule.log;

import org.slf4j.event.Level;
import org.slf4j.helpers.MessageFormatter;

public class MuleLogger extends Slf4jLoggerAdapter {

  /**
   * Minimum level that passes; it must be non-null, since isLevelEnabled reads it on every call.
   */
  private Level currentLevel;

  public MuleLogger(Level currentLevel) {
    this.currentLevel = currentLevel;
  }

  @Override
  public String getName() {
    // Every instance reports this same fixed name, whatever name the factory was asked for.
    return "Studio custom logger";
  }

  @Override
  public boolean isInfoEnabled() {
    return isLevelEnabled(Level.INFO);
  }

  @Override
  public boolean isDebugEnabled() {
    return isLevelEnabled(Level.DEBUG);
  }

  @Override
  public boolean isErrorEnabled() {
    return isLevelEnabled(Level.ERROR);
  }

  @Override
  public boolean isWarnEnabled() {
    return isLevelEnabled(Level.WARN);
  }

  @Override
  public boolean isTraceEnabled() {
    return isLevelEnabled(Level.TRACE);
  }

  @Override
  public void info(String s) {
    if (isInfoEnabled()) {
      infoLog(s);
    }
  }

  @Override
  public void info(String s, Object o) {
    if (isInfoEnabled()) {
      infoLog(MessageFormatter.format(s, o).getMessage());
    }
  }

  @Override
  public void info(String s, Object... objects) {
    if (isInfoEnabled()) {
      infoLog(MessageFormatter.arrayFormat(s, objects).getMessage());
    }
  }

  @Override
  public void info(String s, Throwable throwable) {
    // The stack trace is rendered to text and fills the first {} in s, so s needs a placeholder
    // for the trace to appear; the same holds for every Throwable overload.
    if (isInfoEnabled()) {
      infoLog(MessageFormatter.format(s, print(throwable)).getMessage());
    }
  }

  @Override
  public void info(String s, Object o, Object o2) {
    if (isInfoEnabled()) {
      infoLog(MessageFormatter.format(s, o, o2).getMessage());
    }
  }

  @Override
  public void warn(String s) {
    if (isWarnEnabled()) {
      warnLog(s);
    }
  }

  @Override
  public void warn(String s, Object o) {
    if (isWarnEnabled()) {
      warnLog(MessageFormatter.format(s, o).getMessage());
    }
  }

  @Override
  public void warn(String s, Object... objects) {
    if (isWarnEnabled()) {
      warnLog(MessageFormatter.arrayFormat(s, objects).getMessage());
    }
  }

  @Override
  public void warn(String s, Throwable throwable) {
    if (isWarnEnabled()) {
      warnLog(MessageFormatter.format(s, print(throwable)).getMessage());
    }
  }

  @Override
  public void warn(String s, Object o, Object o2) {
    if (isWarnEnabled()) {
      warnLog(MessageFormatter.format(s, o, o2).getMessage());
    }
  }

  @Override
  public void debug(String s) {
    if (isDebugEnabled()) {
      debugLog(s);
    }
  }

  @Override
  public void debug(String s, Object o) {
    if (isDebugEnabled()) {
      debugLog(MessageFormatter.format(s, o).getMessage());
    }
  }

  @Override
  public void debug(String s, Object... objects) {
    if (isDebugEnabled()) {
      debugLog(MessageFormatter.arrayFormat(s, objects).getMessage());
    }
  }

  @Override
  public void debug(String s, Throwable throwable) {
    if (isDebugEnabled()) {
      debugLog(MessageFormatter.format(s, print(throwable)).getMessage());
    }
  }

  @Override
  public void debug(String s, Object o, Object o2) {
    if (isDebugEnabled()) {
      debugLog(MessageFormatter.format(s, o, o2).getMessage());
    }
  }

  @Override
  public void error(String s) {
    if (isErrorEnabled()) {
      errorLog(s);
    }
  }

  @Override
  public void error(String s, Object o) {
    if (isErrorEnabled()) {
      errorLog(MessageFormatter.format(s, o).getMessage());
    }
  }

  @Override
  public void error(String s, Object... objects) {
    if (isErrorEnabled()) {
      errorLog(MessageFormatter.arrayFormat(s, objects).getMessage());
    }
  }

  @Override
  public void error(String s, Throwable throwable) {
    if (isErrorEnabled()) {
      errorLog(MessageFormatter.format(s, print(throwable)).getMessage());
    }
  }

  @Override
  public void error(String s, Object o, Object o2) {
    if (isErrorEnabled()) {
      errorLog(MessageFormatter.format(s, o, o2).getMessage());
    }
  }

  @Override
  public void trace(String s) {
    if (isTraceEnabled()) {
      // Trace goes through the untagged defaultLog, so trace lines carry no level prefix, unlike
      // the other four levels.
      defaultLog(s);
    }
  }

  @Override
  public void trace(String s, Object o) {
    if (isTraceEnabled()) {
      defaultLog(MessageFormatter.format(s, o).getMessage());
    }
  }

  @Override
  public void trace(String s, Object... objects) {
    if (isTraceEnabled()) {
      defaultLog(MessageFormatter.arrayFormat(s, objects).getMessage());
    }
  }

  @Override
  public void trace(String s, Throwable throwable) {
    if (isTraceEnabled()) {
      defaultLog(MessageFormatter.format(s, print(throwable)).getMessage());
    }
  }

  @Override
  public void trace(String s, Object o, Object o2) {
    if (isTraceEnabled()) {
      defaultLog(MessageFormatter.format(s, o, o2).getMessage());
    }
  }

  private void infoLog(String message) {
    defaultLog("[INFO] ", message);
  }

  private void debugLog(String message) {
    defaultLog("[DEBUG] ", message);
  }

  private void warnLog(String message) {
    // WARN messages are tagged [WARNING], not [WARN].
    defaultLog("[WARNING] ", message);
  }

  private void errorLog(String message) {
    defaultLog("[ERROR] ", message);
  }

  private void defaultLog(String message) {
    defaultLog("", message);
  }

  /**
   * All tagged and untagged output ends here; flushing after each line makes every message appear
   * at once, even when stdout is buffered.
   */
  private void defaultLog(String prefix, String message) {
    System.out.println(prefix + message);
    System.out.flush();
  }

  private boolean isLevelEnabled(Level level) {
    // Compares SLF4J's numeric levels (ERROR 40, WARN 30, INFO 20, DEBUG 10, TRACE 0). With
    // currentLevel WARN, INFO gives 20 >= 30, false, and ERROR gives 40 >= 30, true, so the chosen
    // level and everything more severe pass.
    if (level.toInt() >= currentLevel.toInt()) {
      return true;
    } else {
      return false;
    }
  }
}
