/*
 * Callback whose success result is a list of ExternalContributionMuleModule. Because the
 * constructor is private, builder and copyFrom are the only ways to get one.
 */
package org.mule.tooling.core.module.runner;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.module.ExternalContributionMuleModule;

/**
 * Callback for an async extension resolution (can also be used from other runners).
 * 
 *
 */
public class ExtensionsCallback extends DefaultCallback<List<ExternalContributionMuleModule>> {

  public static Builder<List<ExternalContributionMuleModule>> builder() {
    return new Builder<List<ExternalContributionMuleModule>>() {

      @Override
      public Callback<List<ExternalContributionMuleModule>> build() {

        return new ExtensionsCallback(onSuccess, onError, doFinally);
      }
    };
  }

  /**
   * Returns a builder whose handlers call the given callback. SyncDecorator then swaps doFinally
   * and StateCheckingRunnerDecorator swaps onSuccess and onError, while the untouched handlers
   * still reach the original.
   */
  public static Builder<List<ExternalContributionMuleModule>> copyFrom(Callback<List<ExternalContributionMuleModule>> callback) {
    return builder().onSuccess(x -> callback.onSuccess(x))
        .onError(x -> callback.onError(x))
        .doFinally(() -> callback.doFinally());
  }

  private ExtensionsCallback(Consumer<List<ExternalContributionMuleModule>> onSuccess,
                             Consumer<Map<MavenDependency, List<Exception>>> onError, Runnable doFinally) {
    super(onSuccess, onError, doFinally);
  }

}
