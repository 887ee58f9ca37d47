/*
 * Callback that receives each model reloaded after the tracked dependency file changes.
 */
package org.mule.tooling.platform.dependencymanagement;

public interface IDependecyModelChangedListener {

  void onModelChanged(IDependencyModel model);
}
