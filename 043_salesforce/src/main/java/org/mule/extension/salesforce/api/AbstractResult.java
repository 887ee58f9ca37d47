/*
 * Base for results that carry a success flag and a list of errors, both set through setters and
 * both compared by value. Because equals demands the same runtime class, two different subclasses
 * with equal flag and errors are never equal. Fields declared in subclasses are not part of this
 * comparison.
 */
package org.mule.extension.salesforce.api;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import org.mule.extension.salesforce.api.core.Error;

/**
 * Whether a Salesforce call succeeded, and its errors when it did not.
 */
public abstract class AbstractResult implements Serializable {

  private static final long serialVersionUID = 1L;

  private boolean success;
  private List<Error> errors;

  public boolean isSuccess() {
    return success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }

  public List<Error> getErrors() {
    return errors;
  }

  public void setErrors(List<Error> errors) {
    this.errors = errors;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AbstractResult that = (AbstractResult) o;
    return success == that.success && Objects.equals(errors, that.errors);
  }

  @Override
  public int hashCode() {
    // Agrees with equals: the same flag and an equal list give the same hash. A null list is
    // allowed.
    return Objects.hash(success, errors);
  }
}
