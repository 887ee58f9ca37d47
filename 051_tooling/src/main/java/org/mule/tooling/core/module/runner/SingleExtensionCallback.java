/*
 * Callback whose success result is a single ExternalContributionMuleModule, as used by
 * runResolvingExtension. It is made only through builder or copyFrom.
 */
package org.mule.tooling.core.module.runner;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.module.ExternalContributionMuleModule;

public class SingleExtensionCallback extends DefaultCallback<ExternalContributionMuleModule> {

  public static Builder<ExternalContributionMuleModule> builder() {
    return new Builder<ExternalContributionMuleModule>() {

      @Override
      public Callback<ExternalContributionMuleModule> build() {

        return new SingleExtensionCallback(onSuccess, onError, doFinally);
      }
    };
  }

  /**
   * Forwarding goes through lambdas that call the given callback on each event, so the original
   * object is kept and invoked.
   */
  public static Builder<ExternalContributionMuleModule> copyFrom(Callback<ExternalContributionMuleModule> callback) {
    return builder().onSuccess(x -> callback.onSuccess(x))
        .onError(x -> callback.onError(x))
        .doFinally(() -> callback.doFinally());
  }

  private SingleExtensionCallback(Consumer<ExternalContributionMuleModule> onSuccess,
                                  Consumer<Map<MavenDependency, List<Exception>>> onError, Runnable doFinally) {
    super(onSuccess, onError, doFinally);
  }

}
