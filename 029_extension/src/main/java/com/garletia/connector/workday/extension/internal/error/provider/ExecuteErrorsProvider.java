/*
 * Declares the four Workday error types the connector's operations can throw. A new HashSet is
 * built on every call, so changes a caller makes never reach another caller's set.
 */
package com.garletia.connector.workday.extension.internal.error.provider;

import com.garletia.connector.workday.extension.internal.error.WorkdayErrorType;

import java.util.HashSet;
import java.util.Set;

import org.mule.runtime.extension.api.annotation.error.ErrorTypeProvider;
import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

/**
 * Provider definition for the Error Types the connector can throw.
 */
public class ExecuteErrorsProvider implements ErrorTypeProvider {

  @Override
  public Set<ErrorTypeDefinition> getErrorTypes() {
    Set<ErrorTypeDefinition> errors = new HashSet<>();
    errors.add(WorkdayErrorType.CONNECTIVITY);
    errors.add(WorkdayErrorType.PROCESSING_ERROR);
    errors.add(WorkdayErrorType.VALIDATION_ERROR);
    errors.add(WorkdayErrorType.BAD_REQUEST);

    return errors;
  }
}
