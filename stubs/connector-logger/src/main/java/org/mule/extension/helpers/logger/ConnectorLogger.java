// Stand-in for outside code: the connectors' logger (org.mule.extension.helpers.logger).
package org.mule.extension.helpers.logger;

import java.util.Map;
import java.util.function.Supplier;

public interface ConnectorLogger {

  enum TraceKeywords {
    ENTERING, EXITING, ESTABLISHING, VALIDATING, INITIALIZING, PERSISTING
  }

  void trace(TraceKeywords keyword, String what);

  void trace(TraceKeywords keyword, String what, Supplier<Map<String, Object>> details);

  void debug(String message);

  void debug(String message, Supplier<Map<String, Object>> details);

  void debug(String message, String detail, Supplier<Map<String, Object>> details);

  void debug(String message, String detail, String consequence);

  void debug(String message, String detail, String consequence, Throwable error);

  void debug(String message, String detail, String consequence, Supplier<Map<String, Object>> details);

  void debug(String message, String detail, String consequence, Throwable error, Supplier<Map<String, Object>> details);

  void info(String message);

  void info(String message, String detail);

  void info(String message, Supplier<Map<String, Object>> details);

  void info(String message, String detail, Supplier<Map<String, Object>> details);

  void info(String message, String detail, String consequence);

  void info(String message, String detail, String consequence, Throwable error);

  void info(String message, String detail, String consequence, Supplier<Map<String, Object>> details);

  void info(String message, String detail, String consequence, Throwable error, Supplier<Map<String, Object>> details);

  void warn(String message);

  void warn(String message, String detail);

  void warn(String message, Supplier<Map<String, Object>> details);

  void warn(String message, String detail, Supplier<Map<String, Object>> details);

  void warn(String message, String detail, String consequence);

  void warn(String message, String detail, String consequence, Throwable error);

  void warn(String message, String detail, String consequence, Supplier<Map<String, Object>> details);

  void warn(String message, String detail, String consequence, Throwable error, Supplier<Map<String, Object>> details);

  void error(String message);

  void error(String message, Throwable error);

  void error(String message, Throwable error, Supplier<Map<String, Object>> details);

  boolean isDebugEnabled();
}
