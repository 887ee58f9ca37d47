/*
 * Models a domain as a top-level artifact with no parent. Each parent hook therefore answers empty
 * or null, and its class loader is built over the container. Remote calls go through
 * evaluateWithRemoteArtifact, with deployDomain and disposeDomain as the service calls.
 */
package org.mule.tooling.client.internal.application;

import static java.util.Collections.emptyList;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.deployment.model.internal.tooling.ToolingArtifactClassLoader;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.runtime.module.artifact.api.descriptor.DomainDescriptor;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.client.internal.ToolingArtifactContext;

/**
 * A domain made from its folder: the plug-ins and configuration its applications share, deployed to the agent's runtime on
 * the first remote call (of its own or of one of its applications).
 */
public class DefaultDomain extends AbstractArtifact<DomainDescriptor> implements Domain {

  public DefaultDomain(String id, ArtifactResources artifactResources, DomainDescriptor domainDescriptor,
                       ToolingArtifactContext context, Map<String, String> properties) {
    super(id, artifactResources, domainDescriptor, context, properties);
  }

  @Override
  public DomainDescriptor getDescriptor() {
    return artifactDescriptor;
  }

  @Override
  public MuleVersion getMinMuleVersion() {
    return artifactDescriptor.getMinMuleVersion();
  }

  @Override
  protected ToolingArtifactClassLoader newToolingArtifactClassLoader() {
    return context.getDomainClassLoaderFactory().createDomainClassLoader(artifactDescriptor, artifactResources.getWorkingDirectory());
  }

  @Override
  protected List<ArtifactClassLoader> getParentArtifactPluginClassLoaders() {
    // A domain has no parent loader, so it inherits no plug-in loaders.
    return emptyList();
  }

  @Override
  protected Optional<ToolingApplicationModel> getParentApplicationModel() {
    return Optional.empty();
  }

  @Override
  protected List<String> getConfigResources() {
    return artifactDescriptor.getConfigResources();
  }

  @Override
  public <R> R evaluateWithRemoteDomain(DomainRemoteFunction<R> function) {
    return evaluateWithRemoteArtifact(function::apply);
  }

  @Override
  protected String getParentRemoteArtifactId() {
    // Null, because a domain is deployed at the top level. The deploy method below does not use
    // the parent id.
    return null;
  }

  @Override
  protected String deploy(String parentRemoteArtifactId, RuntimeToolingService runtimeToolingService) {
    // The runtime gets the domain's id, its root folder and its deployment properties, and answers
    // with the id the domain has there.
    return runtimeToolingService.deployDomain(id, artifactResources.getRootArtifactFile(), properties);
  }

  @Override
  protected void undeploy(String remoteArtifactId, RuntimeToolingService runtimeToolingService) {
    runtimeToolingService.disposeDomain(remoteArtifactId);
  }
}
