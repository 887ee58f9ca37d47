/*
 * Template for changing a field whose value is an array of ApplicationConfiguration. Subclasses
 * supply the two hooks and build their result with the protected helpers. Those helpers read the
 * request's array, the field's current array, or the current array without the request's
 * application. All state comes from the one request passed to the constructor.
 */
package com.garletia.agent.services.administration.components.operations.fields;

import com.garletia.agent.configuration.ApplicationConfiguration;
import com.garletia.agent.services.administration.components.operations.fields.executors.ComponentFieldExecutor;
import com.garletia.agent.services.administration.exception.FieldExecutorException;
import com.garletia.agent.services.administration.exception.FieldOperationException;

import java.util.Arrays;
import java.util.Objects;

/**
 * An operation on a field that holds one configuration per application: the subclass works out the
 * new array, which is then set, kept by the serialization strategy and, unless the request disables
 * it, followed by the restart the field asks for.
 */
public abstract class ApplicationFieldOperation implements ComponentFieldOperation {

  private final ComponentFieldOperationRequest request;

  protected ApplicationFieldOperation(ComponentFieldOperationRequest request) {
    this.request = request;
  }

  public abstract void beforeReplace() throws FieldExecutorException;

  public abstract ApplicationConfiguration[] buildFieldValue() throws FieldExecutorException;

  @Override
  public void execute() throws FieldOperationException {
    try {
      beforeReplace();
      ApplicationConfiguration[] value = buildFieldValue();
      // The value is stored before it is serialized and before any restart, so a failure in either
      // step leaves the field already changed.
      getFieldExecutor().setFieldValue(value);
      // The value read back from the field is serialized, not the built array, so any conversion
      // that setFieldValue made to the field's array type is what gets kept.
      request.getSerializationStrategy().replace(getFieldExecutor().getFieldValue());
      if (!request.isRestartDisabled()) {
        getFieldExecutor().restartIfNeeded();
      }
    } catch (FieldExecutorException e) {
      // Executor failures are rewrapped with the same message. Other runtime exceptions, such as a
      // ClassCastException from the helpers, pass through unwrapped.
      throw new FieldOperationException(e.getMessage(), e);
    }
  }

  protected ComponentFieldExecutor getFieldExecutor() {
    return request.getFieldExecutor();
  }

  protected ApplicationConfiguration[] getRequestFieldValue() {
    // The cast throws ClassCastException when the request value is not an ApplicationConfiguration
    // array; a null value passes through as null.
    return (ApplicationConfiguration[]) request.getFieldValue();
  }

  protected ApplicationConfiguration[] getCurrentConfigurations() throws FieldExecutorException {
    ApplicationConfiguration[] current = (ApplicationConfiguration[]) getFieldExecutor().getFieldValue();
    // A field that was never set reads as an empty array, so subclasses can stream it without a
    // null check.
    return current == null ? new ApplicationConfiguration[0] : current;
  }

  protected ApplicationConfiguration[] getCurrentConfigurationsExcludingByTheApplicationNameInTheRequest()
      throws FieldExecutorException {
    // Objects.equals lets null application names compare without error. With current
    // configurations for a, b and a again, and a request naming a, only b is left.
    return Arrays.stream(getCurrentConfigurations())
        .filter(configuration -> !Objects.equals(configuration.getApplicationName(), request.getApplicationName()))
        .toArray(ApplicationConfiguration[]::new);
  }
}
