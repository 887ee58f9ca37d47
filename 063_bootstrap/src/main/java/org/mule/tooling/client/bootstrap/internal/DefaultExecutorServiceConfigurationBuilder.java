/*
 * Holds a thread count and builds an ExecutorServiceConfiguration that reports it; the count is 0
 * until set, and any int is accepted as given.
 */
package org.mule.tooling.client.bootstrap.internal;

import org.mule.tooling.client.bootstrap.api.ExecutorServiceConfiguration;
import org.mule.tooling.client.bootstrap.api.ExecutorServiceConfiguration.ExecutorServiceConfigurationBuilder;

public class DefaultExecutorServiceConfigurationBuilder implements ExecutorServiceConfigurationBuilder {

  private int maxNumberOfThreads;

  @Override
  public ExecutorServiceConfigurationBuilder maxNumberOfThreads(int numberOfThreads) {
    this.maxNumberOfThreads = numberOfThreads;
    return this;
  }

  @Override
  public ExecutorServiceConfiguration build() {
    // Copied into a local so that configurations already built keep their count when the builder
    // is set again.
    final int threads = maxNumberOfThreads;
    return () -> threads;
  }
}
