/*
 * Callback for a map of resolved dependency files, obtainable only through builder or copyFrom
 * since the constructor is private.
 */
package org.mule.tooling.core.module.runner;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.mule.tooling.core.m2.dependency.MavenDependency;

public class DependenciesCallback extends DefaultCallback<Map<MavenDependency, File>> {

  /**
   * build reads the builder's current handler fields, so a setter called after one build affects
   * only later builds.
   */
  public static Builder<Map<MavenDependency, File>> builder() {
    return new Builder<Map<MavenDependency, File>>() {

      @Override
      public Callback<Map<MavenDependency, File>> build() {
        return new DependenciesCallback(onSuccess, onError, doFinally);
      }
    };
  }

  /**
   * Preset to forward all three events to an existing callback, so a decorator can override one
   * handler and leave the others forwarding.
   */
  public static Builder<Map<MavenDependency, File>> copyFrom(Callback<Map<MavenDependency, File>> callback) {
    return builder().onSuccess(x -> callback.onSuccess(x))
        .onError(x -> callback.onError(x))
        .doFinally(() -> callback.doFinally());
  }

  private DependenciesCallback(Consumer<Map<MavenDependency, File>> onSuccess,
                               Consumer<Map<MavenDependency, List<Exception>>> onError, Runnable doFinally) {
    super(onSuccess, onError, doFinally);
  }

}
