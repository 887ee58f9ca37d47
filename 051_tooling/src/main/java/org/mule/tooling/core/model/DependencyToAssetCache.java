/*
 * Resolves Maven dependencies to Exchange assets by querying the graph service, and caches each
 * outcome per dependency. The public lookups answer from the cache when they can; otherwise they
 * run the query asynchronously on a pool of three threads. The query stores its own result in the
 * shared ConcurrentHashMap, whether an asset was found, no asset matched, or the call failed. The
 * whole cache is cleared when the event bus reports a change of current user, because queries run
 * with the active user's token.
 */
package org.mule.tooling.core.model;

import jakarta.inject.Singleton;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.auth.AuthenticationEventTypes;
import org.mule.tooling.core.auth.ICurrentUserChangedListener;
import org.mule.tooling.core.auth.PlatformUrls;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.EclipseContextHelper;
import org.mule.tooling.exchange.ExchangeAsset;
import org.mule.tooling.exchange.client.ExternalServiceCallException;
import org.mule.tooling.exchange.client.GraphServiceClient;
import org.mule.tooling.exchange.client.GraphServiceQueryBuilder;
import org.mule.tooling.exchange.client.GraphServiceResponse;
import org.mule.tooling.exchange.preferences.ExchangePreferences;
import org.mule.tooling.utils.eventbus.EventBusHelper;

@Singleton
public class DependencyToAssetCache {
  /**
   * Keyed by dependency alone. Failed results are stored too, so a failed lookup is served from
   * the cache until invalidate runs.
   */
  private Map<MavenDependency, GraphServiceCallResult> dependencyToAsset = new ConcurrentHashMap<>();
  /**
   * At most three graph service queries run at once; later ones wait in the pool's queue.
   */
  private ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);

  /**
   * Every construction registers another listener. The changed user passed to the listener is
   * ignored, and any change clears the whole map.
   */
  public DependencyToAssetCache() {
    new EventBusHelper().registerListener(MuleCorePlugin.getEventBus(), AuthenticationEventTypes.ON_CURRENT_USER_CHANGED,
                                          (ICurrentUserChangedListener) user -> invalidate());
  }

  /**
   * The instance is taken from the Studio context, so callers share it and its cache.
   */
  public static DependencyToAssetCache instance() {
    return EclipseContextHelper.createFromStudioContext(DependencyToAssetCache.class);
  }

  public void invalidate() {
    dependencyToAsset.clear();
  }

  /**
   * Queries REST API assets only.
   */
  public CompletableFuture<GraphServiceCallResult> getAssetFrom(MavenDependency dependency) {
    return getAssetFrom(dependency, GraphServiceClient.AssetType.REST_API);
  }

  /**
   * Queries RAML fragment assets only.
   */
  public CompletableFuture<GraphServiceCallResult> getFragmentAssetFrom(MavenDependency dependency) {
    return getAssetFrom(dependency, GraphServiceClient.AssetType.RAML_FRAGMENT);
  }

  /**
   * The asset types are not part of the cache key. A result cached through getAssetFrom is
   * therefore returned by getFragmentAssetFrom for the same dependency, and the reverse also
   * holds.
   */
  private CompletableFuture<GraphServiceCallResult> getAssetFrom(MavenDependency dependency,
                                                                 GraphServiceClient.AssetType... assetTypes) {
    if (dependencyToAsset.containsKey(dependency)) {
      return CompletableFuture.completedFuture(dependencyToAsset.get(dependency));
    } else {
      return CompletableFuture.supplyAsync(() -> {
        return getAssetFromExchange(dependency, assetTypes);
      }, fixedThreadPool);
    }
  }

  /**
   * Builds a new client on each call, against the currently active graph service URL.
   */
  public static GraphServiceClient getGraphServiceClient() {
    return GraphServiceClient.create(PlatformUrls.getActiveGraphServiceUrl(), getAccessToken());
  }

  /**
   * Empty when no user is logged in or when the login manager reports the token as not valid; the
   * query then runs without a token.
   */
  private static Optional<String> getAccessToken() {
    AuthUser activeAuthUser = CoreUtils.getLoginManager().retrieveActiveAuthUser();
    return Optional.ofNullable(activeAuthUser)
        .filter((au) -> CoreUtils.getLoginManager().isTokenValid(au).succeeded())
        .map(AuthUser::getToken);
  }

  /**
   * Searches by groupId and artifactId and keeps the first asset whose version string equals the
   * dependency's exactly. For example, dependency version 1.0.0 against results 1.0.1 and 1.0.0
   * picks 1.0.0. If no version matches, the result is ok without an asset. An
   * ExternalServiceCallException becomes a failed result, and the finally block caches whichever
   * result was reached.
   */
  public GraphServiceCallResult getAssetFromExchange(MavenDependency dependency,
                                                     GraphServiceClient.AssetType... assetTypes) {
    GraphServiceCallResult result = null;
    try {
      GraphServiceQueryBuilder queryBuilder =
          GraphServiceQueryBuilder
              .create()
              .withCoordinates(dependency.getGroupId(), dependency.getArtifactId())
              .includeSnapshots(ExchangePreferences.includeSnapshots())
              .withAssetTypes(assetTypes)
              .build();

      GraphServiceResponse<ExchangeAsset> searchByCoordinates =
          getGraphServiceClient().search(queryBuilder, Optional.empty());

      Optional<ExchangeAsset> candidate = searchByCoordinates.getElements()
          .stream()
          .filter(asset -> asset.getVersion().equals(dependency.getVersion()))
          .findFirst();
      if (candidate.isPresent()) {
        result = GraphServiceCallResult.responseOkWithAsset(candidate.get());
      } else {
        result = GraphServiceCallResult.responseOkWithoutAsset();
      }
    } catch (ExternalServiceCallException e) {
      MuleCorePlugin.logWarning("Failed to retrieve exchange asset: " + e.getMessage(), e);
      result = GraphServiceCallResult.responseFailedWithException(e);
    } finally {
      dependencyToAsset.put(dependency, result);
    }
    return result;
  }

  /**
   * Outcome of one lookup: failed with an exception, ok with an asset, or ok without one. failed
   * starts true, and only the two ok constructors set it false.
   */
  public static final class GraphServiceCallResult {
    private boolean failed = true;
    private Optional<Exception> exception = Optional.empty();
    private Optional<ExchangeAsset> asset = Optional.empty();

    private GraphServiceCallResult(Exception e) {
      this.exception = Optional.of(e);
      this.failed = true;
    }

    private GraphServiceCallResult(ExchangeAsset exchangeAsset) {
      // Because of ofNullable, responseOkWithAsset(null) behaves like responseOkWithoutAsset.
      this.asset = Optional.ofNullable(exchangeAsset);
      this.failed = false;
    }

    private GraphServiceCallResult() {
      this.failed = false;
    }

    public static GraphServiceCallResult responseFailedWithException(Exception e) {
      return new GraphServiceCallResult(e);
    }

    public static GraphServiceCallResult responseOkWithAsset(ExchangeAsset exchangeAsset) {
      return new GraphServiceCallResult(exchangeAsset);
    }

    public static GraphServiceCallResult responseOkWithoutAsset() {
      return new GraphServiceCallResult();
    }

    public boolean isOk() {
      return !failed;
    }

    public Optional<Exception> getException() {
      return exception;
    }

    public Optional<ExchangeAsset> getExchangeAsset() {
      return asset;
    }

  }
}
