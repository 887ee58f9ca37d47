/*
 * Queries the Exchange graph service for extension and REST API assets by Maven coordinates,
 * following the snapshot preference. The client is built once per instance with the active service
 * URL and the active user's token, so an existing instance keeps the token it started with.
 * getLastVersionExchangeAsset and existInExchange turn a service failure into null or false.
 * getAssetVersions derives a suggested next version from an asset's version.
 */
package org.mule.tooling.maven.ui;

import com.github.zafarkhaja.semver.Version;

import java.util.List;
import java.util.Optional;

import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.auth.PlatformUrls;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.exchange.ExchangeAsset;
import org.mule.tooling.exchange.client.ExternalServiceCallException;
import org.mule.tooling.exchange.client.GraphServiceClient;
import org.mule.tooling.exchange.client.GraphServiceQueryBuilder;
import org.mule.tooling.exchange.client.GraphServiceResponse;
import org.mule.tooling.exchange.preferences.ExchangePreferences;
import org.mule.tooling.maven.utils.MavenUtils;
import org.mule.tooling.utils.Pair;

/**
 * Class to retrieve assets from exchange
 */
public class ExchangeSearcher {

  private GraphServiceClient graphServiceClient = getGraphServiceClient();

  public ExchangeAsset getLastVersionExchangeAsset(String groupId, String artifactId) {
    ExchangeAsset exchangeAsset = null;
    try {
      GraphServiceQueryBuilder queryBuilder =
          GraphServiceQueryBuilder.create().withCoordinates(groupId, artifactId)
              .includeSnapshots(ExchangePreferences.includeSnapshots())
              .withAssetTypes(GraphServiceClient.AssetType.EXTENSION, GraphServiceClient.AssetType.REST_API)
              .build();
      GraphServiceResponse<ExchangeAsset> searchResult = graphServiceClient.search(queryBuilder, Optional.empty());
      List<ExchangeAsset> exchangeResult = searchResult.getElements();

      if (!exchangeResult.isEmpty()) {
        // Takes the first element the service returns; null comes back when there are no results
        // or the call fails.
        exchangeAsset = exchangeResult.get(0);
      }
    } catch (ExternalServiceCallException e) {
      // nothing to do here
      e.printStackTrace();
    }
    return exchangeAsset;
  }


  /**
   * Same query as above but pinned to one version; any result counts as existing, and a failed
   * call is reported as not existing.
   */
  public boolean existInExchange(String groupId, String artifactId, String version) {
    boolean result;
    try {
      GraphServiceQueryBuilder queryBuilder =
          GraphServiceQueryBuilder.create().withCoordinates(groupId, artifactId, version)
              .includeSnapshots(ExchangePreferences.includeSnapshots())
              .withAssetTypes(GraphServiceClient.AssetType.EXTENSION, GraphServiceClient.AssetType.REST_API)
              .build();
      GraphServiceResponse<ExchangeAsset> searchResult = graphServiceClient.search(queryBuilder, Optional.empty());
      List<ExchangeAsset> exchangeResult = searchResult.getElements();

      if (exchangeResult.isEmpty()) {
        result = false;
      } else {
        result = true;
      }
    } catch (ExternalServiceCallException e) {
      result = false;
      // nothing to do here
      e.printStackTrace();
    }
    return result;
  }

  public Pair<String, String> getAssetVersions(ExchangeAsset exchangeAsset) {
    String suggestedVersion = null;

    // A null asset gives a null last version; the returned pair holds the suggested version first
    // and the last version second.
    String lastVersion = exchangeAsset != null ? exchangeAsset.getVersion() : null;
    Version version = MavenUtils.getVersion(lastVersion);
    if (version != null) {
      // Raises only the patch number, so a last version of 1.2.3 suggests 1.2.4; when no version
      // is parsed the suggestion stays null.
      suggestedVersion = version.incrementPatchVersion().toString();
    }
    return new Pair<>(suggestedVersion, lastVersion);
  }

  private GraphServiceClient getGraphServiceClient() {
    return GraphServiceClient.create(PlatformUrls.getActiveGraphServiceUrl(), getAccessToken());
  }

  private Optional<String> getAccessToken() {
    AuthUser activeUser = CoreUtils.getLoginManager().retrieveActiveAuthUser();
    // A user without a token gives an empty Optional rather than a null.
    return Optional.ofNullable(activeUser.getToken());
  }

}
