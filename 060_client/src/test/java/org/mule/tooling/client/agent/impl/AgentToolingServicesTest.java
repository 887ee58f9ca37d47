/*
 * Each test gives one agent adapter a hand-made fake of the client service it wraps and checks
 * what the adapter returns. The provider and metadata helpers below build the value provider and
 * metadata fakes; the connection fake is built inline. None of the fakes looks at the request it
 * receives. Every test builds its own adapters, so no state passes between tests.
 */
package org.mule.tooling.client.agent.impl;

import static java.util.Collections.emptySet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.mule.tooling.client.ToolingValueProviderExecutionRequest;
import org.mule.tooling.client.api.ServiceResponse;
import org.mule.tooling.client.api.component.location.Location;
import org.mule.tooling.client.api.connectivity.ConnectionValidationResult;
import org.mule.tooling.client.api.feature.Action;
import org.mule.tooling.client.api.feature.Feature;
import org.mule.tooling.client.api.metadata.MetadataService;
import org.mule.tooling.client.api.value.ResolvingFailure;
import org.mule.tooling.client.api.value.Value;
import org.mule.tooling.client.api.value.ValueResult;
import org.mule.tooling.client.api.value.provider.ValueProviderService;

/** The agent adapters turn the runtime client's answers into the studio's service responses. */
class AgentToolingServicesTest {

  @Test
  void valuesOfAProviderComeBackAsAResponse() {
    Set<Value> values = Set.of(new Value("eu", "Europe", null, emptySet()));
    ServiceResponse<Set<Value>> ok =
        new DefaultValueProviderToolingService(provider(new ValueResult(values, null))).retrieveValues(request());
    assertTrue(ok.isSuccess());
    assertEquals(values, ok.getResult());

    ServiceResponse<Set<Value>> failed = new DefaultValueProviderToolingService(
        provider(new ValueResult(emptySet(), new ResolvingFailure("No connection", "timed out", "CONNECTION_FAILURE"))))
            .retrieveValues(request());
    assertFalse(failed.isSuccess());
    assertEquals("No connection", failed.getMessage());
    assertEquals("timed out", failed.getReason());
  }

  @Test
  void aConnectionTestAnswersTheResultsValidity() {
    // The fake result is invalid, so the response is not a success but still carries Boolean.FALSE
    // as its result. Its message comes from getMessage and its reason from getException, "401"
    // here.
    ServiceResponse<Boolean> response = new DefaultAgentConnectionToolingService(request -> new ConnectionValidationResult() {

      @Override
      public boolean isValid() {
        return false;
      }

      @Override
      public String getMessage() {
        return "Invalid credentials";
      }

      @Override
      public org.mule.runtime.api.message.ErrorType getErrorType() {
        return null;
      }

      @Override
      public String getException() {
        return "401";
      }
    }).testConnection("config", 1000);
    assertFalse(response.isSuccess());
    assertEquals(Boolean.FALSE, response.getResult());
    assertEquals("Invalid credentials", response.getMessage());
    assertEquals("401", response.getReason());
  }

  @Test
  void metadataIsEvictedOnlyWhereTheClientCanEvictIt() {
    List<String> evicted = new ArrayList<>();
    Action<Location> evict = location -> evicted.add(location.toString());
    new DefaultAgentMetadataToolingService(metadata(Feature.enabled(evict), Feature.disabled())).evictMetadataAt("flow/processors/0");
    new DefaultAgentMetadataToolingService(metadata(Feature.enabled(evict), Feature.disabled())).evictMetadataKeysAt("flow/processors/1");
    assertEquals(List.of("flow/processors/0"), evicted);
  }

  /**
   * Request shared by the value provider tests; the fakes ignore its location and provider name.
   */
  private static ToolingValueProviderExecutionRequest request() {
    return ToolingValueProviderExecutionRequest.builder().withLocation("flow/processors/0").withProviderName("region").build();
  }

  /**
   * Answers every getValues call with the given result and offers no cache disposal.
   */
  private static ValueProviderService provider(ValueResult result) {
    return new ValueProviderService() {

      @Override
      public ValueResult getValues(org.mule.tooling.client.api.value.provider.ValueProviderRequest request) {
        return result;
      }

      @Override
      public Feature<Action<org.mule.tooling.client.api.value.provider.ValueProviderDisposeRequest>> disposeCachedValues() {
        return Feature.disabled();
      }
    };
  }

  /**
   * Both features are returned as given, so each test decides which cache operations the adapter
   * finds enabled. Key lookups answer null because no test here asks for them.
   */
  private static MetadataService metadata(Feature<Action<Location>> dispose, Feature<Action<Location>> invalidateKeys) {
    return new MetadataService() {

      @Override
      public org.mule.tooling.client.api.metadata.MetadataResult<org.mule.tooling.client.api.metadata.MetadataKeysContainer> getMetadataKeys(
                                                                                                                                           org.mule.tooling.client.api.metadata.MetadataKeysRequest request) {
        return null;
      }

      @Override
      public Feature<Action<Location>> disposeMetadataCache() {
        return dispose;
      }

      @Override
      public Feature<Action<Location>> invalidateMetadataCacheKeys() {
        return invalidateKeys;
      }
    };
  }
}
