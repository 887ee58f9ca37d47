/*
 * Dependency manager for a Mule project's DataWeave library dependencies, which it reads from the
 * project model, with snapshot support switched on. checkNewSnapshot looks the dependency up in
 * Exchange through DependencyToAssetCache. When an asset is found, it asks SnapshotUpdater to
 * resolve that snapshot and completes with whether the result reports a difference.
 */
package org.mule.tooling.ui.properties;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.mule.tooling.core.m2.SnapshotUpdater;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.DependencyToAssetCache;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.exchange.ExchangeAsset;
import org.mule.tooling.exchange.client.GraphServiceClient;
import org.mule.tooling.maven.MavenMuleProjectDecorator;

public class DataWeaveDependencyManager extends MuleMavenProjectDependencyManager {

  public DataWeaveDependencyManager(MavenMuleProjectDecorator mavenProjectDecorator) {
    super(mavenProjectDecorator);
  }

  /**
   * Convenience constructor that wraps the project in a Maven decorator before delegating.
   */
  public DataWeaveDependencyManager(IMuleProject project) {
    this(MavenMuleProjectDecorator.decorate(project));
  }

  @Override
  public List<MavenDependency> getDependencies() {
    return mavenMuleProjectDecorator.getMuleProject().getMuleProjectModel().getDataWeaveDependencies();
  }

  @Override
  public boolean supportSnapshots() {
    return true;
  }

  @Override
  public void forceSnapshotUpdate(MavenDependency dependency) {
    CompletableFuture<DependencyToAssetCache.GraphServiceCallResult> assetFrom =
        DependencyToAssetCache.instance().getAssetFrom(dependency);
    // getNow does not wait: if the lookup has not completed yet, it yields an OK result that
    // carries no asset.
    DependencyToAssetCache.GraphServiceCallResult graphServiceCallResult =
        assetFrom.getNow(DependencyToAssetCache.GraphServiceCallResult.responseOkWithoutAsset());
    Optional<ExchangeAsset> exchangeAsset = graphServiceCallResult.getExchangeAsset();
  }

  @Override
  public CompletableFuture<Boolean> checkNewSnapshot(MavenDependency dependency) {
    Optional<ExchangeAsset> exchangeAsset =
        DependencyToAssetCache.instance()
            .getAssetFromExchange(dependency, new GraphServiceClient.AssetType[] {}).getExchangeAsset();
    if (exchangeAsset.isPresent()) {
      IMuleProject muleProject = mavenMuleProjectDecorator.getMuleProject();
      return SnapshotUpdater.resolveSnapshot(muleProject, exchangeAsset.get())
          .thenCompose(snapshotResult -> CompletableFuture.completedFuture(snapshotResult.hasDiff()));
    }
    // With no Exchange asset there is nothing to compare, so the check completes immediately with
    // false.
    return CompletableFuture.completedFuture(false);
  }
}
