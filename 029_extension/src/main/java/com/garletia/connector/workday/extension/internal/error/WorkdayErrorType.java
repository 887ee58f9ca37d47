package com.garletia.connector.workday.extension.internal.error;

import java.util.Optional;

import org.mule.runtime.extension.api.error.ErrorTypeDefinition;
import org.mule.runtime.extension.api.error.MuleErrors;

/**
 * Errors the Workday operations raise. CONNECTIVITY is a child of the runtime's CONNECTIVITY, so a
 * reconnection strategy reacts to it.
 */
public enum WorkdayErrorType implements ErrorTypeDefinition<WorkdayErrorType> {

  CONNECTIVITY(MuleErrors.CONNECTIVITY), PROCESSING_ERROR(null), VALIDATION_ERROR(null), BAD_REQUEST(null);

  private final ErrorTypeDefinition<? extends Enum<?>> parent;

  WorkdayErrorType(ErrorTypeDefinition<? extends Enum<?>> parent) {
    this.parent = parent;
  }

  @Override
  public Optional<ErrorTypeDefinition<? extends Enum<?>>> getParent() {
    return Optional.ofNullable(parent);
  }
}
