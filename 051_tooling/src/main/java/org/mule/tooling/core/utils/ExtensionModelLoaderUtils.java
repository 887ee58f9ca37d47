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
 * Loads one plug-in's extension model through the studio's {@link ExtensionModelLoader}.
 */
public class ExtensionModelLoaderUtils {

  private ExtensionModelLoaderUtils() {}

  /**
   * @return the plug-in paired with its extension model and DSL resolver, or null when the plug-in has none
   */
  public static Tuple<MavenDependency, Tuple<ExtensionModel, DslSyntaxResolver>> loadExtensionModel(MavenDependency plugin,
                                                                                                   ToolingRuntimeClient client)
      throws ExtensionModelLoadException {
    return MuleCorePlugin.getStudioContext().get(ExtensionModelLoader.class).getExtensionModel(plugin, client)
        .map(model -> new Tuple<>(plugin, model)).orElse(null);
  }

  /**
   * With a tooling client for the runtime version, on the user's Maven configuration (its repositories come from
   * the user's settings).
   */
  public static Optional<Tuple<ExtensionModel, DslSyntaxResolver>> getExtensionModel(MavenDependency dependency,
                                                                                    String muleVersion,
                                                                                    List<Repository> repositories)
      throws ExtensionModelLoadException {
    return MuleCorePlugin.requireContextValue(ExtensionModelLoader.class)
        .getExtensionModel(dependency, ToolingClientHelper.getInstance().getOrCreateToolingRuntimeClientFor(muleVersion));
  }
}
