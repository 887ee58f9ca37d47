/*
 * Holds the three handlers a Callback is built from. Each defaults to a no-op, so a callback built
 * without setting one ignores that event. Setters return the builder for chaining, and the last
 * value set wins.
 */
package org.mule.tooling.core.module.runner;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.mule.tooling.core.m2.dependency.MavenDependency;

/**
 * Utility class to build a {@link Callback} safely with default values applied on onSuccess, onError and doFinally
 * 
 * 
 */
public abstract class Builder<T> {

  protected Consumer<T> onSuccess = x -> {
  };
  protected Consumer<Map<MavenDependency, List<Exception>>> onError = x -> {
  };
  protected Runnable doFinally = () -> {
  };

  /**
   * Package-private, so subclasses come only from this package, such as the anonymous builders in
   * the callback classes.
   */
  Builder() {}

  public Builder<T> onSuccess(Consumer<T> onSuccess) {
    this.onSuccess = onSuccess;
    return this;
  }

  public Builder<T> onError(Consumer<Map<MavenDependency, List<Exception>>> onError) {
    this.onError = onError;
    return this;
  }

  public Builder<T> onErrorLog() {
    onError = ArtifactResolvingRunnerFactory.ON_ERROR_LOG;
    return this;
  }

  public Builder<T> doFinally(Runnable doFinally) {
    this.doFinally = doFinally;
    return this;
  }

  public abstract Callback<T> build();

}
