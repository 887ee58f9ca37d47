/*
 * Table view for Mule module dependencies with the same Name and Version columns as the DataWeave
 * view, plus an extra add action for featured modules. That action collects the Maven coordinates
 * of the project's declared extensions and of the rows in the table's modified input. It passes
 * both to the module controller, which uses them to leave out modules already present.
 */
package org.mule.tooling.maven.ui.properties;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.ui.properties.DependencyController;
import org.mule.tooling.ui.properties.DependencyNameLabelProvider;
import org.mule.tooling.ui.properties.DependencyVersionLabelProvider;
import org.mule.tooling.ui.properties.IDependency;
import org.mule.tooling.ui.properties.MuleDependenciesView;
import org.mule.tooling.utils.collection.ListView;

public class MuleModuleDependenciesView extends MuleDependenciesView {

  public MuleModuleDependenciesView(DependencyController<?> dependencyController, Composite parent) {
    super(dependencyController, parent);
  }

  protected void addColumns() {
    getDependenciesTable().addColumn("Name", 200, dependency -> dependency.getName(), (dependency, value) -> {
    }, dependency -> Collections.emptySet(), new DependencyNameLabelProvider());
    getDependenciesTable().addColumn("Version", 80, dependency -> dependency.getVersion(),
                                     (dependency, value) -> dependency.setVersion(value),
                                     dependency -> dependency.getAvailableVersions(), new DependencyVersionLabelProvider());
  }

  @Override
  protected void contributeAddItems() {
    super.contributeAddItems();
    getDependenciesTable().contributeAddItem("from Featured Modules", () -> {
      // Assumes the view was built with a ModuleDependencyController, so any other controller
      // throws ClassCastException when this item is chosen.
      IMuleProject muleProject = ((ModuleDependencyController) getDependencyController()).getMuleProject();
      List<MuleExtension> declaredExtensions = muleProject.getDeclaredExtensions();

      List<MavenDependency> moduleDependencies =
          declaredExtensions.stream().map(e -> MavenUtils.getDependency(e)).collect(Collectors.toList());
      // Rows in the table's modified input are included, so modules added there are not offered
      // again even before being saved to the project.
      List<MavenDependency> modifiedInput =
          getDependenciesTable().getModifiedInput().stream().map(IDependency::getDependency).collect(Collectors.toList());
      ((ModuleDependencyController) dependencyController).addFeaturedModule(ListView.of(moduleDependencies, modifiedInput));
    }, 1);
  }

}
