/*
 * The outcome of a DataWeave execution: a success flag, an optional result string, an optional
 * error kind and a list of errors. The builder works out success: any exception, non-empty error
 * list or error kind makes the response a failure. When an exception is the only error input, the
 * builder adds a single error carrying the exception's message. classpathErrorResponse gives a
 * ready-made failure for classpath problems.
 */
package org.mule.tooling.client;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.mule.tooling.client.api.DataWeaveExecutionError;
import org.mule.tooling.client.api.DataWeaveExecutionResponse;

public class ToolingDataWeaveExecutionResponse implements DataWeaveExecutionResponse {

  /**
   * Tells a classpath failure apart from one raised by an exception; an empty Optional means
   * neither.
   */
  private enum ErrorType {
    CLASSPATH, EXCEPTION
  }

  private final boolean success;
  private final Optional<String> maybeResult;
  private final Optional<ErrorType> maybeErrorType;
  private final List<DataWeaveExecutionError> errors;

  public ToolingDataWeaveExecutionResponse(boolean success, Optional<String> maybeResult, Optional<ErrorType> maybeErrorType,
                                           List<DataWeaveExecutionError> errors) {
    this.success = success;
    this.maybeErrorType = maybeErrorType;
    this.maybeResult = maybeResult;
    this.errors = errors;
  }

  @Override
  public Optional<String> getResult() {
    return maybeResult;
  }

  @Override
  public boolean isSuccess() {
    return success;
  }

  @Override
  public boolean isClasspathError() {
    // An absent error kind maps to false, so a successful response answers false to both error
    // checks.
    return maybeErrorType.map(error -> ErrorType.CLASSPATH.equals(error)).orElse(false);
  }

  @Override
  public boolean isExceptionError() {
    return maybeErrorType.map(error -> ErrorType.EXCEPTION.equals(error)).orElse(false);
  }

  @Override
  public List<DataWeaveExecutionError> getErrors() {
    return errors;
  }

  /**
   * Sets the CLASSPATH kind and supplies its own error, so success is false, isClasspathError is
   * true and errors holds one entry with the classpath message.
   */
  public static DataWeaveExecutionResponse classpathErrorResponse() {
    return builder().fromClasspathError()
        .withErrors(Arrays.asList(ToolingDataWeaveExecutionError.builder().withMessage("There are errors in the current classpath")
            .build()))
        .build();
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {

    private Exception exception;
    private Optional<String> maybeResult = Optional.empty();
    private Optional<ErrorType> maybeErrorType = Optional.empty();
    private List<DataWeaveExecutionError> errors = Collections.emptyList();

    private Builder() {}

    public ToolingDataWeaveExecutionResponse build() {
      // Success is the inverse of the builder's error test. For example,
      // builder().withResult("x").build() gives success true, result "x" and an empty error list.
      return new ToolingDataWeaveExecutionResponse(!isError(), maybeResult, maybeErrorType, computeErrors());
    }

    public Builder fromClasspathError() {
      this.maybeErrorType = Optional.of(ErrorType.CLASSPATH);
      return this;
    }

    /**
     * An explicit error list is kept as given. Only when that list is empty and an error state
     * exists is a single error built from the exception's message, which is why withException sets
     * both fields.
     */
    private List<DataWeaveExecutionError> computeErrors() {
      return errors.isEmpty() && isError() ? Arrays.asList(ToolingDataWeaveExecutionError.builder()
          .withMessage(exception.getMessage()).build()) : errors;
    }

    private boolean isError() {
      // Any one of the three signals makes the response a failure, including an error list given
      // without an exception or error kind.
      if (exception != null || !errors.isEmpty() || maybeErrorType.isPresent()) {
        return true;
      }
      return false;
    }

    public Builder withResult(String result) {
      this.maybeResult = Optional.ofNullable(result);
      return this;
    }

    /**
     * Setting an exception also marks the kind as EXCEPTION, so the built response reports
     * isExceptionError true and success false.
     */
    public Builder withException(Exception exception) {
      this.exception = exception;
      this.maybeErrorType = Optional.of(ErrorType.EXCEPTION);
      return this;
    }

    public Builder withErrors(List<DataWeaveExecutionError> errors) {
      this.errors = errors;
      return this;
    }

  }
}
