package org.mule.tooling.core.utils;

import org.mule.tooling.client.api.ToolingRuntimeClient;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.dependency.MavenDependency;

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
}
