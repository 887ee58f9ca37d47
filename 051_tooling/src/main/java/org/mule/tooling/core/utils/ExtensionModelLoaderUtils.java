package org.mule.tooling.core.utils;

import java.util.List;
import java.util.Optional;

import org.mule.tooling.client.api.ToolingRuntimeClient;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.Repository;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.tooling.ToolingClientHelper;

/**
 * Loads the extension model of a plug-in through the studio's {@link ExtensionModelLoader}.
 */
public final class ExtensionModelLoaderUtils {

  private ExtensionModelLoaderUtils() {}

  /**
   * With a tooling client for the runtime version, on the user's Maven configuration (its repositories come from
   * the user's settings).
   */
  public static Optional<Tuple<ExtensionModel, DslSyntaxResolver>> getExtensionModel(MavenDependency dependency,
                                                                                    String muleVersion,
                                                                                    List<Repository> repositories)
      throws ExtensionModelLoadException {
    return loadExtensionModel(dependency, ToolingClientHelper.getInstance().getOrCreateToolingRuntimeClientFor(muleVersion));
  }

  public static Optional<Tuple<ExtensionModel, DslSyntaxResolver>> loadExtensionModel(MavenDependency dependency,
                                                                                     ToolingRuntimeClient client)
      throws ExtensionModelLoadException {
    return MuleCorePlugin.requireContextValue(ExtensionModelLoader.class).getExtensionModel(dependency, client);
  }
}
