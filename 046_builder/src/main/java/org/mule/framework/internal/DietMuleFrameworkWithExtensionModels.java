/*
 * Minimal framework that keeps the artifact and its extension models exactly as given at
 * construction and exposes them through getters. Static analysis extends it to add configuration
 * paths, with no context or services.
 */
package org.mule.framework.internal;

import com.garletia.mule.framework.api.MuleFramework;

import java.util.Set;

import org.mule.framework.internal.builder.artifact.FrameworkDeployableArtifact;
import org.mule.runtime.api.meta.model.ExtensionModel;

/**
 * A framework that holds only the extension models of its artifact's plug-ins.
 */
public class DietMuleFrameworkWithExtensionModels implements MuleFramework {

  private final FrameworkDeployableArtifact frameworkDeployableArtifact;
  /**
   * getExtensionModels returns this same set the caller passed; no copy is made here.
   */
  private final Set<ExtensionModel> extensionModels;

  public DietMuleFrameworkWithExtensionModels(FrameworkDeployableArtifact frameworkDeployableArtifact,
                                              Set<ExtensionModel> extensionModels) {
    this.frameworkDeployableArtifact = frameworkDeployableArtifact;
    this.extensionModels = extensionModels;
  }

  @Override
  public Set<ExtensionModel> getExtensionModels() {
    return extensionModels;
  }

  public FrameworkDeployableArtifact getFrameworkDeployableArtifact() {
    return frameworkDeployableArtifact;
  }
}
