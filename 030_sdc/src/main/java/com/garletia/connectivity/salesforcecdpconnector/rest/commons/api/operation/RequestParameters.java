/*
 * Base of the parameter groups in which a user adds query parameters and headers.
 * RestRequestBuilder's constructor copies both into each request it builds.
 */
package com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation;

import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.Placement;

/**
 * Extra query parameters and headers the user adds to a request.
 */
public abstract class RequestParameters {

  @Parameter
  @Optional
  @Placement(tab = "Advanced")
  private MultiMap<String, String> customQueryParams = new MultiMap<>();

  @Parameter
  @Optional
  @Placement(tab = "Advanced")
  private MultiMap<String, String> customHeaders = new MultiMap<>();

  /**
   * Returns a new empty map when the field is null, so callers can iterate without a null check.
   * The same holds for getCustomHeaders.
   */
  public MultiMap<String, String> getCustomQueryParams() {
    return customQueryParams != null ? customQueryParams : new MultiMap<>();
  }

  public MultiMap<String, String> getCustomHeaders() {
    return customHeaders != null ? customHeaders : new MultiMap<>();
  }
}
