/*
 * Single callback asking the listener to fetch versions for all dependencies.
 */
package org.mule.tooling.ui.properties;

public interface IFetchDependenciesVersionsListener {

  void fetchAllDependenciesVersions();
}
