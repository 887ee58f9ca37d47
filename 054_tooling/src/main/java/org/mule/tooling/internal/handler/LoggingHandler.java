package org.mule.tooling.internal.handler;

import java.util.Optional;
import java.util.function.Supplier;

import org.slf4j.MDC;

/**
 * Runs a handler's work with the request's trace id in the logging context, so that the agent's logs of one
 * request can be told apart. The id is removed when the work ends, whatever its outcome.
 */
public interface LoggingHandler {

  String REQUEST_ID_HEADER_NAME = "X-B3-TraceId";
  String MDC_TRACE_ID_KEY = "traceId";

  default <T> T withLoggingContext(Optional<String> requestId, Supplier<T> work) {
    requestId.ifPresent(id -> MDC.put(MDC_TRACE_ID_KEY, id));
    try {
      return work.get();
    } finally {
      MDC.remove(MDC_TRACE_ID_KEY);
    }
  }
}
