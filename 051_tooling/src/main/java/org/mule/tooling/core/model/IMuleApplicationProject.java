/*
 * Extends the Mule project contract with application concerns: the test, mappings and API folders,
 * and the domain the application belongs to. The domain can be read by name, by Maven coordinates
 * or as an IMuleDomain. It is changed through setDomain, with or without a progress monitor, and
 * PROP_DOMAIN names the notification sent when it is set.
 */
package org.mule.tooling.core.model;

import java.util.Optional;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.m2.dependency.MavenDependency;

public interface IMuleApplicationProject extends IMuleProject {

  public static final String DEFAULT_DOMAIN = "default";

  /**
   * The property for a notification when the domain has been set
   */
  public static final String PROP_DOMAIN = "prop_domain";

  IFolder getMuleTestResourcesFolder();

  IFolder getDataMappingsFolder();

  IFolder getApisFolder();

  boolean isTestResource(IResource path);

  IFolder getTestSourceFolder();

  IFolder getTestResourcesFolder();

  String getDomainName();

  Optional<MavenDependency> getDomainCoordinates();

  IMuleDomain getDomain();

  boolean hasDefaultDomain();


  void setDomain(Optional<MavenDependency> coordinates) throws CoreException;

  void setDomain(Optional<MavenDependency> coordinates, IProgressMonitor monitor) throws CoreException;


  /**
   * Tells whether this application belongs to the given domain project.
   */
  boolean belongsToDomain(IMuleDomainProject domainProject);

}
