package com.garletia.connector.workday.extension.internal.error.exception;

import com.garletia.connector.workday.extension.internal.error.WorkdayErrorType;

/**
 * A request that could not be built or signed; raised as PROCESSING_ERROR.
 */
public class WorkdayRuntimeException extends WorkdayException {

  public WorkdayRuntimeException(String message, Throwable cause) {
    super(message, WorkdayErrorType.PROCESSING_ERROR, cause);
  }
}
