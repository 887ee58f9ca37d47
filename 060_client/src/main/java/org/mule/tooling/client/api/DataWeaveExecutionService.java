package org.mule.tooling.client.api;

/** Runs a DataWeave script against a sample event. */
public interface DataWeaveExecutionService {

  DataWeaveExecutionResponse execute(DataWeaveExecutionRequest request);
}
