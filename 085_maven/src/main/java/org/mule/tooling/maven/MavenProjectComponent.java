/*
 * Project component whose stop drops the project's cached MavenMuleProjectDecorator, so a later
 * decorate call builds a new one.
 */
package org.mule.tooling.maven;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleProjectComponent;

public class MavenProjectComponent implements IMuleProjectComponent {

  private final IMuleProject muleProject;

  public MavenProjectComponent(IMuleProject muleProject) {
    this.muleProject = muleProject;
  }

  @Override
  public void stop() {
    MavenMuleProjectDecorator.removeProject(muleProject);
  }

}
