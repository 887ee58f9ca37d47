/*
 * Creates module handlers for a Maven dependency. It reuses a serialized contribution from the
 * editors cache when that entry is still valid; otherwise it builds a handler from the repository,
 * and that path writes the new contribution back to the cache. A cached entry counts as valid only
 * when its stored custom UI bundle id matches what the customization manager reports now, so
 * adding, removing or changing a customization forces regeneration.
 */
package org.mule.tooling.extension.api;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.mule.tooling.core.m2.Repository;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.IModuleHandlerFactory;
import org.mule.tooling.core.module.contribution.BundleId;
import org.mule.tooling.core.module.contribution.ExternalContribution;
import org.mule.tooling.core.module.internal.IModuleHandler;
import org.mule.tooling.core.tooling.ToolingCachePathUtils;
import org.mule.tooling.internal.customization.CustomizationManager;
import org.mule.tooling.internal.extension.api.generation.ExternalContributionSerializer;

public class ModuleHandlerFactory implements IModuleHandlerFactory<ExternalContributionMuleModule> {

  private final ExternalContributionSerializer cache;
  private final CustomizationManager customizationManager;

  public ModuleHandlerFactory() {
    // The default wiring uses the editors cache directory and the shared customization manager.
    this(new ExternalContributionSerializer(ToolingCachePathUtils.getEditorsCachePath()
        .toFile()
        .toPath()),
         CustomizationManager.getInstance());
  }

  public ModuleHandlerFactory(ExternalContributionSerializer cacheSerializer,
      CustomizationManager customizationManager) {
    this.cache = cacheSerializer;
    this.customizationManager = customizationManager;
  }

  @Override
  public Optional<IModuleHandler<ExternalContributionMuleModule>> createHandlerFor(String muleVersion,
                                                                                   MavenDependency dependency,
                                                                                   List<Repository> repositories) {
    // Cache entries are keyed by both Mule version and dependency.
    Optional<ExternalContribution> contribution = cache.getExternalContributionFor(muleVersion, dependency);
    if (contribution.isPresent()) {
      // Any exception while validating or rebuilding from the cache is swallowed and the
      // repository path below is used. The cached handler is also skipped when the jar is missing
      // from the local repository, because create then returns empty.
      try {
        if (storedCustomizationIdMatchesCurrentContribution(contribution.get(), dependency)) {
          Optional<IModuleHandler<ExternalContributionMuleModule>> handlerFromCache =
              SingleExtensionModuleHandler.create(dependency, contribution.get());
          if (handlerFromCache.isPresent()) {
            return handlerFromCache;
          }
        }
      } catch (Exception e) {
        // Fall back to creating the handler from the repository
      }
    }
    return createFromRepository(muleVersion, dependency, repositories);

  }

  protected Optional<IModuleHandler<ExternalContributionMuleModule>> createFromRepository(String muleVersion,
                                                                                          MavenDependency dependency,
                                                                                          List<Repository> repositories) {
    // The consumer saves every contribution generated from a model under the same version and
    // dependency, so the next call with those values can be served from the cache.
    return SingleExtensionModuleHandler.create(muleVersion,
                                               dependency,
                                               repositories,
                                               (newContribution) -> cache.saveExternalContribution(muleVersion,
                                                                                                   dependency,
                                                                                                   newContribution));

  }

  public boolean storedCustomizationIdMatchesCurrentContribution(ExternalContribution readObject,
                                                                 MavenDependency dependency) {
    // A null stored id matches when no customization exists. A stored null fails when a
    // customization is present, and a non-null stored id fails when none is present.
    Optional<BundleId> customEditorPath = customizationManager.getCustomizationBundleId(dependency);
    if (customEditorPath.isPresent()) {
      return customEditorPath.get().equals(readObject.getCustomUIBundleID());
    } else {
      return Objects.isNull(readObject.getCustomUIBundleID());
    }
  }

}
