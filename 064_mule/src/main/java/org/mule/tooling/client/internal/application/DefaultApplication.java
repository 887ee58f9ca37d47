/*
 * Models an application whose optional domain supplies the parent class loader, the provided
 * plug-ins, the parent configuration model and the remote parent id. The constructor resolves the
 * effective plug-ins once and keeps them, using the domain's plug-ins when there is a domain. Each
 * overridden hook passes the domain's piece, or an empty or null value when there is no domain.
 * Remote calls reach the runtime through evaluateWithRemoteArtifact, with deploy and undeploy
 * supplying the application's own service calls.
 */
package org.mule.tooling.client.internal.application;

import static java.lang.String.format;
import static java.util.Collections.emptyList;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.deployment.model.internal.tooling.ToolingArtifactClassLoader;
import org.mule.runtime.module.artifact.api.classloader.ArtifactClassLoader;
import org.mule.runtime.module.artifact.api.descriptor.ApplicationDescriptor;
import org.mule.runtime.module.artifact.api.descriptor.ArtifactPluginDescriptor;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.internal.ToolingArtifactContext;

/**
 * An application made from its folder: its class loader lies inside its domain's (if it has one), its configuration model
 * has the domain's as parent, and it is deployed to the agent's runtime inside its domain's deployment. A domain the client
 * made only for this application is disposed with it.
 */
public class DefaultApplication extends AbstractArtifact<ApplicationDescriptor> implements Application {

  private final Domain domain;
  private final boolean shouldDisposeDomain;
  private final List<ArtifactPluginDescriptor> effectivePlugins;

  public DefaultApplication(String id, ArtifactResources artifactResources, ApplicationDescriptor applicationDescriptor,
                            Domain domain, ToolingArtifactContext context, Map<String, String> properties,
                            boolean shouldDisposeDomain) {
    super(id, artifactResources, applicationDescriptor, context, properties);
    // Checked after super, because the constructor call has to come first. Without this check,
    // asking to dispose a null domain would only fail at dispose time with a NullPointerException.
    if (shouldDisposeDomain && domain == null) {
      throw new IllegalArgumentException("An application without domain has no domain to dispose");
    }
    this.domain = domain;
    this.shouldDisposeDomain = shouldDisposeDomain;
    // Has to run after domain is assigned, because the resolution reads it. The context and
    // artifactDescriptor fields come from the super constructor.
    this.effectivePlugins = resolveEffectivePlugins();
  }

  /** The application's plug-ins, leaving out those its domain already provides. */
  private List<ArtifactPluginDescriptor> resolveEffectivePlugins() {
    if (domain == null) {
      // A copy, so later changes to the kept list don't reach the descriptor's own list.
      return new ArrayList<>(artifactDescriptor.getPlugins());
    }
    try {
      // The domain descriptor's plug-ins are passed as provided and the application's plug-ins as
      // a mutable list. Any failure becomes a ToolingException that names the application id.
      return context.getPluginDependenciesResolver()
          .resolve(domain.getDescriptor().getPlugins(), new LinkedList<>(artifactDescriptor.getPlugins()), true);
    } catch (Exception e) {
      throw new ToolingException(format("Error while creating application '%s': its plug-ins couldn't be resolved", id), e);
    }
  }

  public List<ArtifactPluginDescriptor> getEffectivePlugins() {
    return effectivePlugins;
  }

  @Override
  public ApplicationDescriptor getDescriptor() {
    return artifactDescriptor;
  }

  @Override
  public String getApplicationName() {
    return artifactDescriptor.getName();
  }

  @Override
  public Optional<Domain> getDomain() {
    return Optional.ofNullable(domain);
  }

  public boolean shouldDisposeDomain() {
    return shouldDisposeDomain;
  }

  @Override
  public MuleVersion getMinMuleVersion() {
    return artifactDescriptor.getMinMuleVersion();
  }

  @Override
  protected ToolingArtifactClassLoader newToolingArtifactClassLoader() {
    // Passes null when there is no domain, and the factory then uses the container loader as the
    // parent.
    return context.getApplicationClassLoaderFactory()
        .createApplicationClassLoader(artifactDescriptor, artifactResources.getWorkingDirectory(),
                                      domain == null ? null : domain.getArtifactClassLoader());
  }

  @Override
  protected List<ArtifactClassLoader> getParentArtifactPluginClassLoaders() {
    return domain == null ? emptyList() : domain.getArtifactClassLoader().getArtifactPluginClassLoaders();
  }

  @Override
  protected Optional<ToolingApplicationModel> getParentApplicationModel() {
    return getDomain().map(Artifact::getApplicationModel);
  }

  @Override
  protected List<String> getConfigResources() {
    return artifactDescriptor.getConfigResources();
  }

  @Override
  public <R> R evaluateWithRemoteApplication(ApplicationRemoteFunction<R> function) {
    return evaluateWithRemoteArtifact(function::apply);
  }

  @Override
  protected String getParentRemoteArtifactId() {
    // The function returns the id the domain passes to it, so the application's deployment gets
    // its domain's remote id. For an application without a domain the value is null.
    return domain == null ? null : domain.evaluateWithRemoteDomain((domainId, runtimeToolingService) -> domainId);
  }

  @Override
  protected String deploy(String domainId, RuntimeToolingService runtimeToolingService) {
    return runtimeToolingService.deployApplication(id, artifactResources.getRootArtifactFile(), domainId, properties);
  }

  @Override
  protected void undeploy(String remoteArtifactId, RuntimeToolingService runtimeToolingService) {
    runtimeToolingService.disposeApplication(remoteArtifactId);
  }

  @Override
  public synchronized void dispose() {
    super.dispose();
    // The application is disposed first, because its class loader sits inside the domain's. The
    // domain is disposed only when this application was made with shouldDisposeDomain set.
    if (shouldDisposeDomain) {
      domain.dispose();
    }
  }
}
