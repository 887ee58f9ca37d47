/*
 * Module exception raised when a connection cannot be made, typed by a RestError so flows can
 * catch it by that type. The constructors differ only in whether a message and a cause are given.
 */
package com.garletia.connectors.sdc.internal.error.exception.custom;

import com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.error.RestError;

import org.mule.runtime.extension.api.exception.ModuleException;

/**
 * A connection could not be made, reported under a REST error type.
 */
public class ConnectionProviderException extends ModuleException {

  public ConnectionProviderException(String message, RestError error) {
    super(message, error);
  }

  public ConnectionProviderException(String message, RestError error, Throwable cause) {
    super(message, error, cause);
  }

  public ConnectionProviderException(RestError error, Throwable cause) {
    super(error, cause);
  }
}
