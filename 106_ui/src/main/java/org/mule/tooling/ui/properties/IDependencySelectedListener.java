/*
 * Callback receiving a selected dependency wrapped in an Optional that may be empty.
 */
package org.mule.tooling.ui.properties;

import java.util.Optional;

public interface IDependencySelectedListener {

  public void dependencySelected(Optional<IDependency> dependency);

}
