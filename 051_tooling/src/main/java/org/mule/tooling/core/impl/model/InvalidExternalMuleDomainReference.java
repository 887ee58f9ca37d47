/*
 * Represents a domain dependency that could not be resolved, and keeps only its coordinates. It
 * reports isValid as false, gives a name marked "(Domain not found)" and returns no extensions, an
 * empty project model and the default server. Asking it for an artifact file throws. Two instances
 * are equal when their dependencies give equal GAVs from MavenUtils.getGAV.
 */
package org.mule.tooling.core.impl.model;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IExternalDomain;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.project.EmptyProjectDescriptor;
import org.mule.tooling.model.project.IMuleProjectModel;
import org.mule.tooling.model.project.MuleExtension;

public class InvalidExternalMuleDomainReference implements IExternalDomain {

  private final MavenDependency dependency;

  public InvalidExternalMuleDomainReference(MavenDependency dependency) {
    this.dependency = dependency;
  }

  @Override
  public String getDomainName() {
    // Example: the GAV text of the dependency, preceded by "(Domain not found) ".
    return "(Domain not found) " + DomainMavenDependencyComparator.toGavString(dependency);
  }

  @Override
  public MavenDependency getMavenCoordinates() {
    return dependency;
  }

  @Override
  public IServerDefinition getServerDefinition() {
    return CoreUtils.getDefaultServer();
  }

  @Override
  public List<MuleExtension> getMuleExtensions() {
    return Collections.emptyList();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // A null dependency hashes to 31; any other gives 31 plus the GAV's hash, so it matches
    // equals, which compares the same GAV.
    result = prime * result + ((dependency == null) ? 0 : MavenUtils.getGAV(dependency).hashCode());
    return result;
  }

  @Override
  public IMuleProjectModel getMuleProjectModel() {
    // Shared empty descriptor, so callers get a model rather than null.
    return EmptyProjectDescriptor.instance();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    InvalidExternalMuleDomainReference other = (InvalidExternalMuleDomainReference) obj;
    if (dependency == null) {
      if (other.dependency != null)
        return false;
    } else if (!MavenUtils.getGAV(dependency).equals(MavenUtils.getGAV(other.dependency)))
      return false;
    return true;
  }

  @Override
  public boolean isValid() {
    return false;
  }

  @Override
  public File getArtifactFile() {
    // A failed resolution has no file; check isValid before calling this to avoid the exception.
    throw new UnsupportedOperationException("InvalidExternalMuleDomainReference.getArtifactFile");
  }

}
