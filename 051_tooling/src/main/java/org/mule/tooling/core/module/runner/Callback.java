package org.mule.tooling.core.module.runner;

import java.util.List;
import java.util.Map;

import org.mule.tooling.core.m2.dependency.MavenDependency;

/**
 * Callback for async operations ({@link DependenciesCallback}, {@link ExtensionsCallback},
 * {@link SingleExtensionCallback})
 * 
 *
 */
public interface Callback<T> {

  public void onSuccess(T result);

  public void onError(Map<MavenDependency, List<Exception>> errors);

  /**
   * Runs after success or error; SyncDecorator waits on it to unblock.
   */
  public void doFinally();
}
