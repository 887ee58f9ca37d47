package com.garletia.agent.domain.tooling;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.mule.runtime.api.connection.ConnectionValidationResult;

/**
 * The outcome of a connection test as the agent answers it: valid or not, the message, and the exception's stack
 * trace when asked for.
 */
public class TestConnectionStatus {

  private boolean validationStatus;
  private String message;
  private String exception;

  public static TestConnectionStatus testConnectionResult(ConnectionValidationResult result, boolean withException) {
    TestConnectionStatus status = new TestConnectionStatus();
    status.validationStatus = result.isValid();
    status.message = result.getMessage();
    if (withException && result.getException() != null) {
      StringWriter trace = new StringWriter();
      result.getException().printStackTrace(new PrintWriter(trace));
      status.exception = trace.toString();
    }
    return status;
  }

  public boolean getValidationStatus() {
    return validationStatus;
  }

  public String getMessage() {
    return message;
  }

  public String getException() {
    return exception;
  }
}
