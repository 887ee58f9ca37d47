package com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.error;

import java.util.HashSet;
import java.util.Set;

import org.mule.runtime.extension.api.annotation.error.ErrorTypeProvider;
import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

/**
 * Every REST operation can end in any of the REST errors.
 */
public class RequestErrorTypeProvider implements ErrorTypeProvider {

  @Override
  public Set<ErrorTypeDefinition> getErrorTypes() {
    return new HashSet<>(java.util.Arrays.asList(RestError.values()));
  }
}
