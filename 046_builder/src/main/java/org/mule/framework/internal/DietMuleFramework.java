/*
 * Holds what a built framework hands out: context, registry, service manager, extension models,
 * deployable artifact, optional domain framework, expression-language metadata service, metadata
 * storage and optional configuration index. All of these are fixed in the constructor. The only
 * mutable state is the started flag: start() may start the context and then sets it, and
 * assertStarted() lets callers require that start() has run.
 */
package org.mule.framework.internal;

import com.garletia.mule.framework.api.tooling.type.resolution.MetadataStorage;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.framework.internal.builder.artifact.FrameworkDeployableArtifact;
import org.mule.runtime.api.artifact.Registry;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.core.api.MuleContext;
import org.mule.runtime.module.service.api.manager.ServiceManager;

/**
 * A framework that runs its artifact in a context of its own (or a base framework's, which it
 * does not start again).
 */
public class DietMuleFramework implements InternalMuleFramework {

  private final MuleContext muleContext;
  /**
   * When false, start() leaves the context as it is and only marks this framework started.
   */
  private final boolean startMuleContext;
  private final Registry registry;
  private final ServiceManager serviceManager;
  private final Set<ExtensionModel> extensionModels;
  private final FrameworkDeployableArtifact frameworkDeployableArtifact;
  /**
   * Empty for a framework with no domain.
   */
  private final Optional<InternalMuleFramework> domainFramework;
  private final ExpressionLanguageMetadataService expressionLanguageMetadataService;
  private final MetadataStorage metadataStorage;
  /**
   * Empty when no configuration index was built; callers of getConfigsManager must handle its
   * absence.
   */
  private final Optional<DietMuleFrameworkConfigurations> configsManager;
  /**
   * Starts false, and nothing in this class sets it back.
   */
  private boolean started;

  public DietMuleFramework(MuleContext muleContext, boolean startMuleContext, Registry registry,
                           ServiceManager serviceManager, Set<ExtensionModel> extensionModels,
                           FrameworkDeployableArtifact frameworkDeployableArtifact,
                           Optional<InternalMuleFramework> domainFramework,
                           ExpressionLanguageMetadataService expressionLanguageMetadataService,
                           MetadataStorage metadataStorage, Optional<DietMuleFrameworkConfigurations> configsManager) {
    this.muleContext = muleContext;
    this.startMuleContext = startMuleContext;
    this.registry = registry;
    this.serviceManager = serviceManager;
    this.extensionModels = extensionModels;
    this.frameworkDeployableArtifact = frameworkDeployableArtifact;
    this.domainFramework = domainFramework;
    this.expressionLanguageMetadataService = expressionLanguageMetadataService;
    this.metadataStorage = metadataStorage;
    this.configsManager = configsManager;
  }

  @Override
  public void start() throws MuleException {
    if (startMuleContext) {
      muleContext.start();
    }
    // Set only after muleContext.start() returns. A start that throws leaves the flag false, so
    // assertStarted keeps refusing.
    started = true;
  }

  @Override
  public void assertStarted() {
    // Throws IllegalStateException until start() has completed once.
    if (!started) {
      throw new IllegalStateException("The framework is not started");
    }
  }

  @Override
  public Set<ExtensionModel> getExtensionModels() {
    return extensionModels;
  }

  @Override
  public MuleContext getMuleContext() {
    return muleContext;
  }

  @Override
  public ServiceManager getServiceManager() {
    return serviceManager;
  }

  @Override
  public MetadataStorage getMetadataStorage() {
    return metadataStorage;
  }

  @Override
  public FrameworkDeployableArtifact getFrameworkDeployableArtifact() {
    return frameworkDeployableArtifact;
  }

  @Override
  public List<Path> getConfigsAst() {
    // Delegates to the deployable artifact's list of config file paths; nothing is parsed here.
    return frameworkDeployableArtifact.getConfigs();
  }

  public Registry getRegistry() {
    return registry;
  }

  public Optional<InternalMuleFramework> getDomainFramework() {
    return domainFramework;
  }

  public Optional<DietMuleFrameworkConfigurations> getConfigsManager() {
    return configsManager;
  }
}
