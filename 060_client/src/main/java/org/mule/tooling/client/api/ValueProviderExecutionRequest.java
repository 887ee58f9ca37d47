package org.mule.tooling.client.api;

/** Which value provider to run, for the component at a location, within a timeout. */
public interface ValueProviderExecutionRequest {

  String getLocation();

  String getProviderName();

  long getTimeout();
}
