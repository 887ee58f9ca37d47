/*
 * Caches DSL resolving contexts keyed by the exact list of plug-in descriptors, and caches syntax
 * resolvers per extension inside each context. Repeated lookups for the same plug-ins therefore
 * reuse one context, built from the runtime's extension models plus the plug-ins' resolved ones. A
 * context comes from getContext and is then passed to getResolver. The invalidate methods drop
 * entries so that the next call rebuilds them.
 */
package org.mule.tooling.client.internal.dsl;

import static org.mule.tooling.client.internal.utils.ExtensionModelUtils.createDslResolvingContext;
import static org.mule.tooling.client.internal.utils.ExtensionModelUtils.resolveExtensionModels;
import static org.mule.tooling.client.internal.utils.ExtensionModelUtils.toBundleDescriptors;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.mule.maven.client.api.MavenClient;
import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.extension.api.dsl.syntax.resolver.DslSyntaxResolver;
import org.mule.tooling.client.api.Disposable;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;
import org.mule.tooling.client.internal.MuleRuntimeExtensionModelProvider;

/**
 * Keeps, per set of plug-ins, the DSL resolving context made of the runtime's extension models and the plug-ins' (resolved
 * with their dependencies), and per extension of a context its syntax resolver, until invalidated.
 */
public class DslSyntaxServiceCache implements Disposable {

  /**
   * Keyed by the list itself, so the same descriptors in another order make a separate context;
   * matching relies on List and descriptor equality.
   */
  private final Map<List<ArtifactDescriptor>, DslResolvingContext> contexts = new ConcurrentHashMap<>();
  private final Map<DslResolvingContext, Map<ExtensionModel, DslSyntaxResolver>> resolvers = new ConcurrentHashMap<>();

  public DslResolvingContext getContext(List<ArtifactDescriptor> pluginArtifactDescriptors, MavenClient mavenClient,
                                        MuleRuntimeExtensionModelProvider muleRuntimeExtensionModelProvider) {
    // computeIfAbsent on the concurrent map builds the context at most once per key, and resolves
    // the plug-ins' extension models through Maven only on a miss.
    return contexts.computeIfAbsent(pluginArtifactDescriptors,
                                    descriptors -> createDslResolvingContext(muleRuntimeExtensionModelProvider
                                        .getRuntimeExtensionModels(),
                                                                             resolveExtensionModels(mavenClient,
                                                                                                    muleRuntimeExtensionModelProvider,
                                                                                                    toBundleDescriptors(descriptors))));
  }

  public DslSyntaxResolver getResolver(ExtensionModel extension, DslResolvingContext context) {
    // The inner map is created on the first use of a context; after that, a resolver is made once
    // per extension and reused.
    return resolvers.computeIfAbsent(context, key -> new ConcurrentHashMap<>())
        .computeIfAbsent(extension, key -> DslSyntaxResolver.getDefault(extension, context));
  }

  /** Forgets the context of those plug-ins and its resolvers. */
  public void invalidate(List<ArtifactDescriptor> pluginArtifactDescriptors) {
    DslResolvingContext context = contexts.remove(pluginArtifactDescriptors);
    if (context != null) {
      resolvers.remove(context);
    }
  }

  /** Forgets the resolver of that extension in the context of those plug-ins. */
  public void invalidate(List<ArtifactDescriptor> pluginArtifactDescriptors,
                         org.mule.tooling.client.api.extension.model.ExtensionModel toolingModel) {
    DslResolvingContext context = contexts.get(pluginArtifactDescriptors);
    if (context != null && resolvers.containsKey(context)) {
      // Matches by name only, because the tooling model is a different type from the runtime
      // ExtensionModel keys. Every resolver whose extension has that name is dropped, while the
      // context itself stays cached.
      resolvers.get(context).keySet().removeIf(extension -> extension.getName().equals(toolingModel.getName()));
    }
  }

  @Override
  public void dispose() {
    contexts.clear();
    resolvers.clear();
  }
}
