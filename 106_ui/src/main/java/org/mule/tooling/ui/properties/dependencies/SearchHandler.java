/*
 * Runs the dependency wizard's Exchange searches for a fixed set of asset types: a paged free-text
 * search and a lookup of all versions of one group and artifact. Each query goes through the
 * shared graph service client from DependencyUtils, and deprecated assets are dropped before
 * results reach the caller. Results go to a UI callback with a flag telling whether more pages
 * exist. search returns the response so that fetchMoreElements can later pull the next page from
 * it.
 */
package org.mule.tooling.ui.properties.dependencies;

import static org.mule.tooling.ui.properties.dependencies.DependencyUtils.filterDeprecated;
import static org.mule.tooling.ui.properties.dependencies.DependencyUtils.getGraphServiceClient;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.exchange.ExchangeAsset;
import org.mule.tooling.exchange.client.ExternalServiceCallException;
import org.mule.tooling.exchange.client.GraphServiceClient;
import org.mule.tooling.exchange.client.GraphServiceClient.AssetType;
import org.mule.tooling.exchange.client.GraphServiceQueryBuilder;
import org.mule.tooling.exchange.client.GraphServiceResponse;
import org.mule.tooling.exchange.preferences.ExchangePreferences;
import org.mule.tooling.ui.properties.dependencies.AddDependencyView.ModuleVersionSelection;
import org.mule.tooling.ui.properties.internal.ModuleSelection;

public class SearchHandler {

  private final String initialSearchTerm;
  private AssetType[] assetTypes;
  /**
   * Stays empty when no dependency to exclude is given, including when null is passed to the
   * constructor.
   */
  private Optional<MavenDependency> dependencyToExclude = Optional.empty();
  private CompletableFuture<Boolean> showAsyncAPIDependencies;

  public SearchHandler(String initialSearchTerm, AssetType... assetTypes) {
    this(initialSearchTerm, null, assetTypes);
  }

  public SearchHandler(String initialSearchTerm, MavenDependency excludeDependency, AssetType... assetTypes) {
    this.initialSearchTerm = initialSearchTerm;
    this.assetTypes = assetTypes;
    if (excludeDependency != null) {
      this.dependencyToExclude = Optional.of(excludeDependency);
    }
  }

  public String getInitialSearchTerm() {
    return this.initialSearchTerm;
  }

  public Optional<GraphServiceResponse<ExchangeAsset>> search(IProgressMonitor monitor, String text,
                                                               BiConsumer<Boolean, List<ExchangeAsset>> updateUI)
      throws ExternalServiceCallException {
    final GraphServiceClient exchangeClient = getGraphServiceClient();
    // The monitor gets 30, 40 and 30 units around the call, 100 in total.
    monitor.worked(30);
    // A lone asterisk means search everything and is sent as an empty term; results are capped at
    // 250 per request and limited to the supported JVM.
    GraphServiceQueryBuilder queryBuilder = GraphServiceQueryBuilder.create()
        .withSearchTerm("*".equals(text) ? "" : text)
        .resultsLimit(250)
        .includeSnapshots(shouldIncludeSnapshots())
        .withAssetTypes(this.assetTypes)
        .filterBySupportedJVM()
        .build();
    GraphServiceResponse<ExchangeAsset> newResponse = exchangeClient.search(queryBuilder, Optional.of(monitor));
    monitor.worked(40);
    // filters out the excluded dependency, matched by group and artifact id
    List<ExchangeAsset> elements = new LinkedList<>();
    if (this.dependencyToExclude.isPresent()) {
      final MavenDependency depToExclude = this.dependencyToExclude.get();
      elements
          .addAll(newResponse
              .getElements()
              .stream()
              .filter(dep -> {
                // An asset is dropped only when both its artifact id and group id match the
                // excluded dependency; a match on just one keeps it. StringUtils.equals treats two
                // nulls as equal.
                return !StringUtils.equals(dep.getArtifactId(), depToExclude.getArtifactId())
                    || !StringUtils.equals(dep.getGroupId(), depToExclude.getGroupId());
              })
              .collect(Collectors.toList()));
    } else {
      elements.addAll(newResponse.getElements());
    }
    // The boolean tells the UI whether more pages can be fetched from this response.
    updateUI.accept(newResponse.hasMoreElements(), filterDeprecated(elements));
    monitor.worked(30);
    return Optional.ofNullable(newResponse);
  }

  /**
   * Protected so that subclasses can override the snapshot preference used by both search and
   * fetchVersions.
   */
  protected boolean shouldIncludeSnapshots() {
    return ExchangePreferences.includeSnapshots();
  }

  /**
   * Queries every asset with the module's group and artifact id and stores the non-deprecated ones
   * as the available versions; exceptions propagate to the caller.
   */
  public void fetchVersions(ModuleSelection module, ModuleVersionSelection versionSelection)
      throws ExternalServiceCallException, InterruptedException {
    final GraphServiceClient graphServiceClient = getGraphServiceClient();
    GraphServiceQueryBuilder queryBuilder = GraphServiceQueryBuilder.create()
        .withCoordinates(module.getGroupId(), module.getArtifactId())
        .withAssetTypes(this.assetTypes)
        .includeSnapshots(shouldIncludeSnapshots())
        .build();
    GraphServiceResponse<ExchangeAsset> searchByCoordinates = graphServiceClient.search(queryBuilder, Optional.empty());
    List<ExchangeAsset> assets = searchByCoordinates.getElements();
    versionSelection.setAvailableVersions(filterDeprecated(assets));

  }

  public void fetchMoreElements(IProgressMonitor monitor,
                                Optional<GraphServiceResponse<ExchangeAsset>> currentResponse,
                                BiConsumer<Boolean, List<ExchangeAsset>> updateUI)
      throws ExternalServiceCallException {
    // Without an earlier response nothing happens and the UI callback is not called. Elements from
    // the response are passed on after deprecated filtering only.
    if (currentResponse.isPresent()) {
      monitor.worked(30);
      currentResponse.get().fetchNextElements();
      monitor.worked(40);
      updateUI.accept(currentResponse.get().hasMoreElements(),
                      filterDeprecated(currentResponse.get().getElements()));
      monitor.worked(30);
    }
  }

}
