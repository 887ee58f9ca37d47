/*
 * Searches Exchange through GraphQL and turns the JSON replies into ExchangeAsset lists. create
 * hands out clients from a small cache keyed by URL and token, which is emptied whenever the proxy
 * configuration changes. search picks the query type, runs the first page and wraps the results
 * either as a fixed list or as a paging response that re-runs the query for later offsets. Every
 * page goes through executeQuery, which checks the raw reply with checkResponse before parsing it
 * into typed schema objects: one asset per search hit, or the latest version plus other versions
 * for a single-asset lookup.
 */
package org.mule.tooling.exchange.client;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.shopify.graphql.support.SchemaViolationError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IProxyConfigurationChangedListener;
import org.mule.tooling.exchange.ExchangeAsset;
import org.mule.tooling.exchange.client.internal.DefaultExchangeAsset;
import org.mule.tooling.exchange.client.internal.DefaultExchangeAssetAttributesInfo;
import org.mule.tooling.exchange.client.internal.DefaultExchangeAssetDetails;
import org.mule.tooling.exchange.client.internal.DefaultExchangeAssetDetailsAttributesInfo;
import org.mule.tooling.exchange.client.internal.DefaultExchangeExtendedSchema;
import org.mule.tooling.exchange.client.internal.DefaultExchangeExtendedSchemaAttributesInfo;
import org.mule.tooling.exchange.client.internal.ExchangeSchema;
import org.mule.tooling.exchange.client.internal.FixedListResponse;
import org.mule.tooling.exchange.client.internal.HttpClientGraphQlClient;
import org.mule.tooling.exchange.client.internal.PagingResponse;

/**
 * Client for running graphql queries against the graph service
 *
 */
public class GraphServiceClient {

  public static final int DEFAULT_LIMIT = 250;
  /**
   * Top-level key of a GraphQL reply holding the result; checkResponse requires it.
   */
  private static final String DATA = "data";
  
  /**
   * These names serve twice: executeQuery picks its parsing branch by them, and checkResponse
   * requires the same name as a key inside "data".
   */
  private static final String ASSETS_QUERY_TYPE = "assets";
  private static final String ASSET_DETAILS_QUERY_TYPE = "asset";
  
  /**
   * Exchange asset types, each paired with the string used for it in queries.
   */
  public enum AssetType {
    
    EXTENSION("extension"), 
    CUSTOM("custom"), 
    REST_API("rest-api"), 
    RAML_FRAGMENT("raml-fragment"), 
    DATA_WEAVE_LIBRARY("data-weave-library"),
    EVENTED_API("evented-api");

    private String queryValue;

    private AssetType(String queryValue) {
      this.queryValue = queryValue;
    }

    public String getQueryValue() {
      return queryValue;
    }
    
    /**
     * Exact, case-sensitive comparison, so "Extension" does not match EXTENSION; a null argument
     * gives false.
     */
    public boolean matches(String type) {
      return queryValue.equals(type);
    }
  }

  /**
   * Holds at most three clients; once a key is evicted, a later create for it builds a new client.
   */
  private static final Cache<String, GraphServiceClient> clientsCache = CacheBuilder.newBuilder().maximumSize(3).build();
  private final GraphQlClient exchangeApi;

  static {
    // Invalidate cached clients on proxy configuration change
    MuleCorePlugin.getEventBus()
                  .registerListener(CoreEventTypes.ON_PROXY_CONFIGURATION_CHANGED,
                                    (IProxyConfigurationChangedListener) () -> clientsCache.invalidateAll());
  }

  public GraphServiceClient(GraphQlClient exchangeApi) {
    this.exchangeApi = exchangeApi;
  }

  /**
   * The key is the URL followed directly by the token, or by nothing when no token is given, so
   * calls with the same URL and token share one client; loader failures are rethrown unchecked.
   */
  public static GraphServiceClient create(String exchangeUrl, Optional<String> accessToken) {
    try {
      return clientsCache.get(exchangeUrl + accessToken.orElse(""), () -> {
        HttpClientGraphQlClient exchangeClient = HttpClientGraphQlClient.Builder.create()
                                                                                .withUrl(exchangeUrl)
                                                                                .withAccessToken(accessToken)
                                                                                .build();
        return new GraphServiceClient(exchangeClient);
      });
    } catch (ExecutionException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Gets the result set of a certain query
   *
   * @param monitor progress monitor to propagate cancellation
   * @return GraphServiceResponse<ExchangeAsset>
   *
   * @throws ExternalServiceCallException
   */
  
  public GraphServiceResponse<ExchangeAsset> search(GraphServiceQueryBuilder queryBuilder, Optional<IProgressMonitor> monitor) throws ExternalServiceCallException {
    // Without a caller monitor a NullProgressMonitor is passed instead.
    IProgressMonitor progressMonitor = monitor.orElse(new NullProgressMonitor());
    int resultsLimit = queryBuilder.getResultsLimit();
    try {
      // Coordinates in the builder mean a single-asset lookup answered under "asset"; otherwise a
      // search answered under "assets".
      String queryType = queryBuilder.hasCoordinates() ? ASSET_DETAILS_QUERY_TYPE : ASSETS_QUERY_TYPE;
      String query = queryBuilder.getQuery(0, resultsLimit);
      List<ExchangeAsset> results = executeQuery(query, queryType, progressMonitor);
      GraphServiceResponse<ExchangeAsset> response;
      // A full first page suggests more results: with limit 250, 250 hits give a paging response
      // whose loader re-runs the query at later offsets with the same type and monitor, while 120
      // hits give a fixed list. A detail lookup counts the latest version plus its other versions
      // the same way.
      if (results.size() >= resultsLimit) {
        // it is paging response
        response = PagingResponse.create(results, (offset, limit) -> executeQuery(queryBuilder.getQuery(offset, limit), queryType, progressMonitor));
      } else {
        // fixed listResponse
        response = FixedListResponse.create(results);
      }
      return response;
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  private List<ExchangeAsset> executeQuery(String query, String queryType, IProgressMonitor progressMonitor)
      throws ExternalServiceCallException, InterruptedException {
    try {
      // The raw text is checked first, so a reply with null or missing data is reported with the
      // service's own error messages before fromJson reads it.
      String response = exchangeApi.query(query, progressMonitor);
      checkResponseErrors(query, queryType, response);
      ExchangeSchema.QueryResponse graphqlResponse = ExchangeSchema.QueryResponse.fromJson(response);
      
      // Search hits become one DefaultExchangeAsset each, in reply order; any other query type is
      // read as a single-asset detail reply.
      List<ExchangeAsset> results =
          queryType.equals(ASSETS_QUERY_TYPE)
          ? graphqlResponse.getData().getAssets().stream()
                               .map(asset -> new DefaultExchangeAsset(asset, new DefaultExchangeAssetAttributesInfo(asset)))
                               .collect(Collectors.toList())
                               : getAssetDetailsResponseData(graphqlResponse);
      return results;
    } catch (SchemaViolationError e) {
      throw new GraphServiceSchemaException("Received an invalid response that violates the expected GraphQL schema. Offending field: " + e.getField(), e);
    }
  }

  private void checkResponseErrors(String query, String queryType, String response)
      throws ExternalServiceCallException {
    Optional<ExternalServiceCallException> responseError = checkResponse(query, response, queryType);
    if (responseError.isPresent()) {
      throw responseError.get();
    }
  }

  /**
   * Puts the looked-up asset first, then each of its other versions in reply order, so a returned
   * list has at least one element.
   */
  private List<ExchangeAsset> getAssetDetailsResponseData(ExchangeSchema.QueryResponse graphqlResponse) {
    List<ExchangeAsset> processedResults = new ArrayList<>();

    ExchangeSchema.AssetDetails queryResponse = graphqlResponse.getData().getAsset();

    ExchangeAsset assetLatestVersion = new DefaultExchangeAssetDetails(queryResponse, new DefaultExchangeAssetDetailsAttributesInfo(queryResponse));
    processedResults.add(assetLatestVersion);

    List<ExchangeSchema.extendedAssetSchema> otherVersions = queryResponse.getOtherVersions();
    List<ExchangeAsset> otherVersionsToAssets =
        otherVersions.stream()
                         .map(asset -> new DefaultExchangeExtendedSchema(asset, new DefaultExchangeExtendedSchemaAttributesInfo(asset)))
                         .collect(Collectors.toList());
    processedResults.addAll(otherVersionsToAssets);

    return processedResults;
  }

  /**
   * Returns the first problem found instead of throwing, in this order: a reply that is not JSON
   * or lacks "data" is malformed; null "data" is an empty reply whose message picks up any
   * "errors"; non-object "data" is unexpected; an object without the expected key is reported
   * missing. Example: {"data":null,"errors":[{"message":"Forbidden"}]} gives "Received empty query
   * response. Forbidden".
   */
  private Optional<ExternalServiceCallException> checkResponse(String query, String response,
                                                               String expectedResponseElementName)
      throws ExternalServiceCallException {
    Optional<ExternalServiceCallException> result = Optional.empty();
    try {
      @SuppressWarnings("unchecked")
      Map<String, Object> responseMap = new Gson().fromJson(response, HashMap.class);
      if (responseMap != null && responseMap.containsKey(DATA)) {
        Object data = responseMap.get(DATA);
        if (data == null) {
          // no data, is error
          result =
              Optional.of(ExternalServiceCallException.create("Received empty query response.", responseMap, query, response));
        } else {
          if (data instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> dataMap = (Map<String, Object>) data;
            if (!dataMap.containsKey(expectedResponseElementName)) {
              result = Optional
                  .of(ExternalServiceCallException.create("Missing '" + expectedResponseElementName + "' elements in response data.", responseMap, query, response));
            }
          } else {
            // data of unexpected response
            result =
                Optional.of(ExternalServiceCallException.create("Received unexpected query response.", responseMap, query, response));
          }
        }
      } else {
        // unexpected response
        result = Optional.of(ExternalServiceCallException.create("Received malformed query response.", responseMap, query, response));
      }
    } catch (JsonSyntaxException e) {
      // No map exists here, so the exception carries only the base message with the query and raw
      // reply.
      result = Optional.of(ExternalServiceCallException.create("Received malformed query response.", null, query, response));
    }
    return result;
  }
}
