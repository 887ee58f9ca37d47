/*
 * Table view for DataWeave dependencies that defines two columns on the shared dependencies table.
 * The Name column shows each dependency's name, and the Version column reads and writes the
 * version and offers each dependency's available versions as choices.
 */
package org.mule.tooling.maven.ui.properties;

import java.util.Collections;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.ui.properties.DependencyController;
import org.mule.tooling.ui.properties.DependencyNameLabelProvider;
import org.mule.tooling.ui.properties.DependencyVersionLabelProvider;
import org.mule.tooling.ui.properties.MuleDependenciesView;

public class MuleDataWeaveDependenciesView extends MuleDependenciesView {

  public MuleDataWeaveDependenciesView(DependencyController<?> dependencyController, Composite parent) {
    super(dependencyController, parent);
  }

  protected void addColumns() {
    // The name setter does nothing and supplies an empty choice set, so only the version is
    // changed through the table.
    getDependenciesTable().addColumn("Name", 200, dependency -> dependency.getName(), (dependency, value) -> {
    }, dependency -> Collections.emptySet(), new DependencyNameLabelProvider());
    getDependenciesTable().addColumn("Version", 80, dependency -> dependency.getVersion(),
                                     (dependency, value) -> dependency.setVersion(value),
                                     dependency -> dependency.getAvailableVersions(), new DependencyVersionLabelProvider());
  }
}
