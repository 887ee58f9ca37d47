/*
 * Describes a Mule domain: its name, Maven coordinates, server definition, project model and
 * extensions. The default methods derive two facts from the coordinates. A domain whose
 * coordinates are null counts as the default domain. Its child projects are those application
 * projects from MuleRuntime whose domain coordinates DomainMavenDependencyComparator matches to
 * this domain's.
 */
package org.mule.tooling.core.model;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.impl.model.DomainMavenDependencyComparator;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.model.project.IMuleProjectModel;
import org.mule.tooling.model.project.MuleExtension;

public interface IMuleDomain {

  /**
   * Requires non-null coordinates, because Optional.of throws NullPointerException when
   * getMavenCoordinates returns null, which is the case for a default domain. It scans every
   * application project on each call.
   */
  default List<IMuleApplicationProject> getChildProjects() throws CoreException {
    List<IMuleApplicationProject> muleProjects = MuleRuntime.getMuleApplicationProjects();
    return muleProjects.stream()
        .filter(muleApp -> DomainMavenDependencyComparator.correspondsTo(muleApp.getDomainCoordinates(),
                                                                         Optional.of(getMavenCoordinates())))
        .collect(Collectors.toList());
  }

  default boolean isDefault() {
    if (getMavenCoordinates() == null) {
      return true;
    } else {
      return false;
    }
  }

  boolean isExternal();

  boolean isValid();

  String getDomainName();

  MavenDependency getMavenCoordinates();

  IServerDefinition getServerDefinition();

  IMuleProjectModel getMuleProjectModel();

  List<MuleExtension> getMuleExtensions();


}
