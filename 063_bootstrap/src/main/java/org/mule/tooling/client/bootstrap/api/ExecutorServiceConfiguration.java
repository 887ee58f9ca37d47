package org.mule.tooling.client.bootstrap.api;

import org.mule.tooling.client.bootstrap.internal.DefaultExecutorServiceConfigurationBuilder;

/**
 * Provides all the configuration required by the bootstrap to create an {@link java.util.concurrent.ExecutorService}
 */
public interface ExecutorServiceConfiguration {

  /**
   * @return the maximum number of threads allowed for the {@link java.util.concurrent.ExecutorService}
   */
  int maxNumberOfThreads();

  /**
   * @return a {@link ExecutorServiceConfigurationBuilder}
   */
  static ExecutorServiceConfigurationBuilder builder() {
    // Each call returns a new builder. The built value becomes the size of a fixed thread pool, so
    // it must be at least 1 or creating the bootstrap fails.
    return new DefaultExecutorServiceConfigurationBuilder();
  }

  /**
   * Builder of a {@link ExecutorServiceConfiguration}
   */
  interface ExecutorServiceConfigurationBuilder {

    /**
     * @param numberOfThreads the maximum number of threads allowed for the {@link java.util.concurrent.ExecutorService}
     * @return a builder
     */
    ExecutorServiceConfigurationBuilder maxNumberOfThreads(int numberOfThreads);

    /**
     * @return a {@link ExecutorServiceConfiguration}
     */
    ExecutorServiceConfiguration build();
  }
}
