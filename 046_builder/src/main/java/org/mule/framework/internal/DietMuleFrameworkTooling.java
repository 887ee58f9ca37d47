/*
 * Adds a one-way refreshed flag to the tooling framework. Once markAsRefreshed is called, every
 * later assertStarted call fails, so callers still holding this framework stop using it after its
 * context has passed to the refreshed one.
 */
package org.mule.framework.internal;

import com.garletia.mule.framework.api.tooling.type.resolution.MetadataStorage;

import java.util.Optional;
import java.util.Set;

import org.mule.framework.internal.builder.artifact.FrameworkDeployableArtifact;
import org.mule.runtime.api.artifact.Registry;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.core.api.MuleContext;
import org.mule.runtime.module.service.api.manager.ServiceManager;

/**
 * A framework for tooling. It can be refreshed: the refreshed framework takes over its context,
 * and this one is no longer in use.
 */
public class DietMuleFrameworkTooling extends DietMuleFramework {

  /**
   * Starts false and is only ever set to true. Nothing resets it, so a refreshed framework stays
   * unusable for good.
   */
  private boolean refreshed;

  public DietMuleFrameworkTooling(MuleContext muleContext, boolean startMuleContext, Registry registry,
                                  ServiceManager serviceManager, Set<ExtensionModel> extensionModels,
                                  FrameworkDeployableArtifact frameworkDeployableArtifact,
                                  Optional<InternalMuleFramework> domainFramework,
                                  ExpressionLanguageMetadataService expressionLanguageMetadataService,
                                  MetadataStorage metadataStorage, Optional<DietMuleFrameworkConfigurations> configsManager) {
    super(muleContext, startMuleContext, registry, serviceManager, extensionModels, frameworkDeployableArtifact,
          domainFramework, expressionLanguageMetadataService, metadataStorage, configsManager);
  }

  /**
   * Called on the base framework once the refreshed one exists; calling it again changes nothing.
   */
  public void markAsRefreshed() {
    refreshed = true;
  }

  @Override
  public void assertStarted() {
    // Checked before the inherited check, so a refreshed framework reports the refresh rather than
    // whatever state its context is in.
    if (refreshed) {
      throw new IllegalStateException("The framework was refreshed into another one");
    }
    super.assertStarted();
  }
}
