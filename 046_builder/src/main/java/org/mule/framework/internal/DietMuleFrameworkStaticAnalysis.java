/*
 * Gives static analysis the artifact's extension models and its configuration file paths, with no
 * context. getConfigsAst returns the paths the artifact listed from its configurations folder when
 * it was built, so files added later do not appear.
 */
package org.mule.framework.internal;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.mule.framework.internal.builder.artifact.FrameworkDeployableArtifact;
import org.mule.runtime.api.meta.model.ExtensionModel;

/**
 * A framework for static analysis: extension models and the artifact's configurations, with no
 * context.
 */
public class DietMuleFrameworkStaticAnalysis extends DietMuleFrameworkWithExtensionModels {

  public DietMuleFrameworkStaticAnalysis(FrameworkDeployableArtifact frameworkDeployableArtifact,
                                         Set<ExtensionModel> extensionModels) {
    super(frameworkDeployableArtifact, extensionModels);
  }

  public List<Path> getConfigsAst() {
    return getFrameworkDeployableArtifact().getConfigs();
  }
}
