package com.garletia.connector.workday.extension.internal.error.exception;

import org.mule.runtime.extension.api.error.ErrorTypeDefinition;
import org.mule.runtime.extension.api.exception.ModuleException;

/**
 * A failure reported under one of the connector's (or the runtime's) error types.
 */
public class WorkdayException extends ModuleException {

  public WorkdayException(String message, ErrorTypeDefinition<? extends Enum<?>> errorType, Throwable cause) {
    super(message, errorType, cause);
  }
}
