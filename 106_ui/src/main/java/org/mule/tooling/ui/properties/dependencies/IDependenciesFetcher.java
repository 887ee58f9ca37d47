/*
 * Single-method hook to start fetching dependency data, implemented by FetchUpdatesThread.
 */
package org.mule.tooling.ui.properties.dependencies;

public interface IDependenciesFetcher {
  void fetchDependencies();
}
