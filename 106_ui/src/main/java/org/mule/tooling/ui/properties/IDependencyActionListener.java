/*
 * Callbacks for changes to a dependency list: single additions, removals and updates, batch
 * additions with their list, argument-free bulk updates and removals, and snapshot state changes.
 */
package org.mule.tooling.ui.properties;

import java.util.List;

public interface IDependencyActionListener {

  public void dependencyAdded(IDependency dep);

  public void dependencyRemoved(IDependency mavenDependency);

  public void dependencyUpdated(IDependency mavenDependency);

  public void snapshotStateChanged(IDependency dep, SnapshotState state);

  public void dependenciesAdded(List<IDependency> mavenDependencies);

  public void dependenciesUpdated();

  public void dependenciesRemoved();

}
