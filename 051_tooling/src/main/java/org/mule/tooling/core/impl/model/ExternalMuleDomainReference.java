/*
 * Describes an external domain artifact that was resolved: its Maven coordinates, the model read
 * from its pom and the downloaded file. ExternalMuleDomainReferenceManager builds it once
 * resolution succeeds. It reports itself as valid and takes its extensions and runtime from the
 * pom model.
 */
package org.mule.tooling.core.impl.model;

import java.io.File;
import java.util.List;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.PomMuleProjectModel;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IExternalDomain;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.project.IMuleProjectModel;
import org.mule.tooling.model.project.MuleExtension;

public class ExternalMuleDomainReference implements IExternalDomain {

  private final MavenDependency domainDependency;
  private final PomMuleProjectModel pomModel;
  private final File artifactFile;

  protected ExternalMuleDomainReference(MavenDependency domainDependency, PomMuleProjectModel pomModel, File artifactFile) {
    this.domainDependency = domainDependency;
    this.pomModel = pomModel;
    this.artifactFile = artifactFile;
  }

  @Override
  public String getDomainName() {
    // Name is the GAV text of the dependency, as produced by DomainMavenDependencyComparator.
    return DomainMavenDependencyComparator.toGavString(domainDependency);
  }

  @Override
  public MavenDependency getMavenCoordinates() {
    return domainDependency;
  }

  @Override
  public IServerDefinition getServerDefinition() {
    // Runtime comes from the pom's runtime qualifier, falling back to the default server runtime
    // id when the pom sets none.
    String runtimeQualifier = pomModel.getRuntimeQualifier().orElse(CoreUtils.getDefaultServerRuntimeId());
    return MuleCorePlugin.getServerManager().getServerDefinition(runtimeQualifier);
  }

  @Override
  public List<MuleExtension> getMuleExtensions() {
    return pomModel.getMuleExtensions();
  }

  @Override
  public File getArtifactFile() {
    return artifactFile;
  }

  @Override
  public IMuleProjectModel getMuleProjectModel() {
    return pomModel;
  }

  @Override
  public boolean isValid() {
    // Always valid; a failed resolution produces an InvalidExternalMuleDomainReference instead.
    return true;
  }

}
