/*
 * Tests that the adapter turns runtime metadata-key results into tooling DTOs, for both a success
 * and a failure. The setup stubs the cache to run the loader it is handed, so whatever the stubbed
 * provider returns reaches the adapter's conversion. The setup also builds an application model
 * whose single top-level component has an id and location that match the request's location. Each
 * test stubs provider.getMetadataKeys, builds the adapter with lazy wrappers, calls
 * getMetadataKeys and then checks the converted DTO.
 */
package org.mule.tooling.client.internal;

import static java.util.Arrays.asList;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.collection.IsCollectionWithSize.hasSize;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mule.runtime.api.metadata.MetadataKeyBuilder.newKey;
import static org.mule.runtime.api.metadata.resolving.MetadataResult.failure;
import static org.mule.runtime.api.metadata.resolving.MetadataResult.success;

import io.qameta.allure.Feature;
import io.qameta.allure.Story;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.MetadataKeysContainerBuilder;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.api.metadata.resolving.MetadataFailure;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.tooling.client.api.component.location.Location;
import org.mule.tooling.client.api.metadata.MetadataKeysRequest;
import org.mule.tooling.client.internal.metadata.MetadataCache;
import org.mule.tooling.client.internal.serialization.Serializer;

/**
 * Allure labels that group these tests in test reports under a feature and a story.
 */
@Feature("DTOs")
@Story("Metadata Service for Tooling API")
@RunWith(MockitoJUnitRunner.class)
public class ToolingMetadataServiceAdapterTestCase {

  /**
   * The success case puts every key under this one category, so the DTO is expected to have
   * exactly one category.
   */
  private static final String CATEGORY_NAME = "categoryName";
  private static final String FIRST_KEY_ID = "firstKey";
  private static final String SECOND_KEY_ID = "secondKey";
  private static final String METADATA_RESULT_ERROR_MESSAGE = "Metadata Failure Error";

  @Mock
  private ArtifactAst applicationModel;

  @Mock
  private MetadataProvider provider;

  @Mock
  private MetadataCache metadataCache;

  @Mock
  private Serializer serializer;

  /**
   * Used only by the success test to assemble the runtime keys container that the provider
   * returns.
   */
  private final MetadataKeysContainerBuilder builder = MetadataKeysContainerBuilder.getInstance();
  private MetadataKeysRequest metadataKeysRequest;

  @Before
  public void setup() {
    // The cache answers by calling its second argument as a Callable, so no value is ever cached.
    // Each lookup returns what the adapter's loader computes from the provider, and any exception
    // from call propagates to the test.
    Mockito.when(metadataCache.getMetadataKeys(any(ComponentAst.class), any())).thenAnswer((invocationOnMock) ->
        ((Callable) invocationOnMock.getArguments()[1]).call());
    metadataKeysRequest = new MetadataKeysRequest();
    // The location points at the processor with index 1 inside the global element named
    // "globalName", and that global name is what the model's component is matched against.
    Location location = Location.builder().globalName("globalName").addProcessorsPart().addIndexPart(1).build();
    metadataKeysRequest.setLocation(location);
    ComponentAst globalComponentModel = mock(ComponentAst.class);
    // The model exposes exactly one top-level component, so any lookup can only resolve to
    // globalComponentModel.
    Mockito.when(applicationModel.topLevelComponentsStream()).thenReturn(asList(globalComponentModel).stream());
    ComponentLocation componentLocation = mock(ComponentLocation.class);
    Mockito.when(globalComponentModel.getLocation()).thenReturn(componentLocation);
    // The component id is set to the request's global name, and its location string to the request
    // location's toString, so the component matches the request however the adapter compares them.
    Mockito.when(globalComponentModel.getComponentId()).thenReturn(Optional.of(location.getGlobalName()));
    Mockito.when(componentLocation.getLocation()).thenReturn(location.toString());
  }

  @Test
  public void correctDtoSuccessMetadata() {
    // A LinkedHashSet keeps the two keys in insertion order, firstKey then secondKey, under the
    // single category.
    Set<MetadataKey> keys = new LinkedHashSet<>();
    keys.add(newKey(FIRST_KEY_ID).build());
    keys.add(newKey(SECOND_KEY_ID).build());
    MetadataResult<MetadataKeysContainer> successResult = success(builder
        .add(CATEGORY_NAME, keys)
        .build());

    Mockito.when(provider.getMetadataKeys(any())).thenReturn(successResult);
    // The model and cache are handed over through LazyValue suppliers, and the last two lazy
    // values yield null. The metadata-keys path is therefore exercised with those two dependencies
    // unset.
    ToolingMetadataServiceAdapter toolingMetadataServiceAdapter = new ToolingMetadataServiceAdapter(
        new LazyValue<>(() -> applicationModel), provider, new LazyValue<>(() -> metadataCache), serializer,
        new LazyValue<>(() -> null), new LazyValue<>(() -> null));
    org.mule.tooling.client.api.metadata.MetadataResult<org.mule.tooling.client.api.metadata.MetadataKeysContainer> dto =
        toolingMetadataServiceAdapter.getMetadataKeys(metadataKeysRequest);
    assertTrue(dto.isSuccess());
    org.mule.tooling.client.api.metadata.MetadataKeysContainer dtoContainer = dto.get();
    // Both the category list and the keysByCategory map are expected to hold one entry. The number
    // of keys inside that category is not checked.
    assertThat(dtoContainer.getCategories(), hasSize(1));
    assertThat(dtoContainer.getKeysByCategory().keySet(), hasSize(1));
  }

  @Test
  public void correctDtoFailureMetadata() {
    // The same text is used for the message and the reason, so both can be checked against one
    // constant. onKeys marks the metadata keys as the failing component.
    MetadataResult<MetadataKeysContainer> failure = failure(MetadataFailure.Builder.newFailure()
        .withMessage(METADATA_RESULT_ERROR_MESSAGE).withFailureCode(FailureCode.NOT_AUTHORIZED)
        .withReason(METADATA_RESULT_ERROR_MESSAGE).onKeys());

    Mockito.when(provider.getMetadataKeys(any())).thenReturn(failure);
    ToolingMetadataServiceAdapter toolingMetadataServiceAdapter = new ToolingMetadataServiceAdapter(
        new LazyValue<>(() -> applicationModel), provider, new LazyValue<>(() -> metadataCache), serializer,
        new LazyValue<>(() -> null), new LazyValue<>(() -> null));
    org.mule.tooling.client.api.metadata.MetadataResult<org.mule.tooling.client.api.metadata.MetadataKeysContainer> dto =
        toolingMetadataServiceAdapter.getMetadataKeys(metadataKeysRequest);
    assertFalse(dto.isSuccess());
    List<org.mule.tooling.client.api.metadata.MetadataFailure> failures = dto.getFailures();
    // The single runtime failure is expected to map to exactly one DTO failure.
    assertThat(failures, hasSize(1));
    org.mule.tooling.client.api.metadata.MetadataFailure actualFailure = failures.get(0);
    assertThat(actualFailure.getReason(), is(METADATA_RESULT_ERROR_MESSAGE));
    assertThat(actualFailure.getMessage(), is(METADATA_RESULT_ERROR_MESSAGE));

    // "KEYS" is the DTO value expected for a failure built with onKeys.
    assertTrue(actualFailure.getFailingComponent().getValue().equals("KEYS"));
    assertThat(actualFailure.getFailureCode().isNotAuthorized(), is(true));
  }
}
