package com.garletia.connectivity.salesforcecdpconnector.rest.commons.api.operation;

/**
 * How a request body is sent: ALWAYS as a stream, NEVER (read whole first), AUTO as it comes.
 */
public enum StreamingType {
  ALWAYS, NEVER, AUTO
}
