package org.mule.tooling.client.api;

/** The outcome of a request to the tooling instance: its result, or the message and reason of its failure. */
public interface ServiceResponse<T> {

  boolean isSuccess();

  T getResult();

  String getMessage();

  String getReason();
}
