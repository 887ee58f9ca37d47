/*
 * Mavenize step that adds a fixed list of Maven dependencies to a project. It applies only to
 * Maven-based projects whose pom is well formed. Execute decorates the project, adds the
 * dependencies and always reports success.
 */
package org.mule.tooling.maven.ui.actions;

import java.util.List;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.IMavenModel;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.ui.mavenize.MavenizeAction;
import org.mule.tooling.maven.utils.MavenUtils;

public class AddDependenciesAction implements MavenizeAction {

  private List<MavenDependency> dependencies;

  public AddDependenciesAction(List<MavenDependency> dependencies) {
    this.dependencies = dependencies;
  }

  @Override
  public boolean applies(IMuleProject muleProject) {
    if (MavenUtils.isMavenBased(muleProject)) {
      MavenMuleProjectDecorator mavenDecorator = MavenMuleProjectDecorator.decorate(muleProject);
      if (mavenDecorator.isPomWellFormed()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String getDescription(IMuleProject muleProject, IMavenModel muleParent) {
    // An empty description; no text is produced for this step.
    return "";
  }

  @Override
  public boolean execute(IMuleProject muleProject, IMavenModel muleParent) {
    final MavenMuleProjectDecorator mavenProject = MavenMuleProjectDecorator.decorate(muleProject);
    mavenProject.addDependencies(dependencies);
    return true;
  }

}
