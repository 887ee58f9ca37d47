package org.mule.tooling.core.utils;

import java.util.Optional;

import org.mule.tooling.client.api.ToolingRuntimeClient;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.core.m2.dependency.MavenDependency;

/**
 * Loads the extension model of a plug-in (and its DSL resolver) through a tooling client; empty when the plug-in
 * has none.
 */
public interface ExtensionModelLoader {

  Optional<Tuple<ExtensionModel, DslSyntaxResolver>> getExtensionModel(MavenDependency plugin, ToolingRuntimeClient client)
      throws ExtensionModelLoadException;
}
