package org.mule.tooling.client.api;

import java.util.List;
import java.util.Optional;

/** The outcome of a DataWeave run: its result, or its errors. */
public interface DataWeaveExecutionResponse {

  Optional<String> getResult();

  boolean isSuccess();

  boolean isClasspathError();

  boolean isExceptionError();

  List<DataWeaveExecutionError> getErrors();
}
