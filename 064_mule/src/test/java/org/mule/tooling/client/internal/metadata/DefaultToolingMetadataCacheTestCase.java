/*
 * Checks how DefaultToolingMetadataCache reads and fills three plain HashMaps passed to its
 * constructor: metadata types by id, failure lists by component id, and keys results by id. Each
 * test stubs the mocked id generator to return fixed ids for a mocked ComponentAst. It then calls
 * getMetadataKeys or getOperationMetadata with a resolver lambda and inspects the maps directly to
 * see which entries were written or read. prepare rebuilds the maps and the cache before every
 * test, so each test starts from empty maps. Fixtures such as staticParameterModel,
 * dynamicOutputModel, objectType, modelProperties and getOperationModel are inherited from
 * AbstractMetadataTestCase.
 */
package org.mule.tooling.client.internal.metadata;

import static com.google.common.collect.ImmutableSet.of;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.sameInstance;
import static org.hamcrest.core.IsEqual.equalTo;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.mule.runtime.api.metadata.resolving.MetadataFailure.Builder.newFailure;
import static org.mule.runtime.api.metadata.resolving.MetadataResult.failure;
import static org.mule.runtime.api.metadata.resolving.MetadataResult.success;
import static org.mule.tck.junit4.matcher.metadata.MetadataKeyResultFailureMatcher.isFailure;
import static org.mule.tck.junit4.matcher.metadata.MetadataKeyResultSuccessMatcher.isSuccess;

import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.MetadataKeysContainerBuilder;
import org.mule.runtime.api.metadata.resolving.MetadataFailure;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.extension.api.metadata.NullMetadataKey;
import org.mule.runtime.extension.api.model.ImmutableOutputModel;

/**
 * MockitoJUnitRunner initialises Mockito for each test and reports stubbings that a test never
 * uses.
 */
@RunWith(MockitoJUnitRunner.class)
public class DefaultToolingMetadataCacheTestCase extends AbstractMetadataTestCase {

  /**
   * The tests look at these maps after a call to see what the cache stored, so they rely on the
   * cache writing into these same instances.
   */
  private Map<String, MetadataType> metadataTypesCache;
  private Map<String, List<MetadataFailure>> failureMetadataComponentCache;
  private Map<String, MetadataResult<MetadataKeysContainer>> metadataKeysCache;

  /**
   * A mock, so every cache id the cache sees is whatever the current test stubs; an unstubbed call
   * returning Optional gives Mockito's default, Optional.empty().
   */
  private DefaultToolingCacheIdGenerator metadataCacheIdGenerator;

  private MetadataCache metadataCache;

  @Before
  public void prepare() {
    metadataTypesCache = new HashMap<>();
    failureMetadataComponentCache = new HashMap<>();
    metadataKeysCache = new HashMap<>();

    metadataCacheIdGenerator = mock(DefaultToolingCacheIdGenerator.class);
    metadataCache = new DefaultToolingMetadataCache(metadataTypesCache, failureMetadataComponentCache, metadataKeysCache,
                                                    metadataCacheIdGenerator);
  }

  // tests about metadata keys

  @Test
  public void failureResolvingMetadataKeys() {
    ComponentAst componentAst = mock(ComponentAst.class);

    String keysKey = "keys";
    when(metadataCacheIdGenerator.getIdForMetadataKeys(componentAst)).thenReturn(Optional.of(keysKey));

    // The raw MetadataResult type lets this failure be returned by a supplier that is expected to
    // yield MetadataResult<MetadataKeysContainer>.
    MetadataResult failure =
        failure("Invalid model", newFailure().withMessage("Mocked Runtime").onKeys());

    MetadataResult<MetadataKeysContainer> metadataResult =
        this.metadataCache.getMetadataKeys(componentAst, () -> failure);

    assertThat(metadataResult, isFailure());

    assertThat(metadataTypesCache.size(), is(0));
    assertThat(failureMetadataComponentCache.size(), is(0));
    // A failed keys resolution is still stored in the keys map under its keys id, and not in the
    // component failure map.
    assertThat(metadataKeysCache.size(), is(1));

    assertThat(metadataKeysCache.containsKey(keysKey), is(true));
    // Failures are compared by equality, so this passes whether the cache stores the original list
    // or an equal one.
    assertThat(metadataKeysCache.get(keysKey).getFailures(), equalTo(failure.getFailures()));
  }

  @Test
  public void resolveMetadataKeys() {
    ComponentAst componentAst = mock(ComponentAst.class);

    String keysKey = "keys";
    when(metadataCacheIdGenerator.getIdForMetadataKeys(componentAst)).thenReturn(Optional.of(keysKey));

    // Builds a container with a single entry named "key" that holds a NullMetadataKey; here of is
    // ImmutableSet.of.
    MetadataResult success = success(MetadataKeysContainerBuilder.getInstance().add("key", of(new NullMetadataKey())).build());

    MetadataResult<MetadataKeysContainer> metadataResult =
        this.metadataCache.getMetadataKeys(componentAst, () -> success);

    assertThat(metadataResult, isSuccess());

    assertThat(metadataTypesCache.size(), is(0));
    assertThat(failureMetadataComponentCache.size(), is(0));
    assertThat(metadataKeysCache.size(), is(1));

    assertThat(metadataKeysCache.containsKey(keysKey), is(true));
    assertThat((MetadataResult<MetadataKeysContainer>) metadataKeysCache.get(keysKey), isSuccess());
    // sameInstance shows that a successful keys result is cached exactly as the resolver returned
    // it.
    assertThat((MetadataResult<MetadataKeysContainer>) metadataKeysCache.get(keysKey), sameInstance(success));
  }

  // tests about components metadata

  @Test
  public void failureResolvingMetadataShouldBeAddedToCacheAsComponentId() {
    OperationModel operationModel =
        getOperationModel(ImmutableList.of(staticParameterModel), dynamicOutputModel, staticOutputModel);
    ComponentAst componentAst = mock(ComponentAst.class);
    when(componentAst.getModel(eq(OperationModel.class))).thenReturn(Optional.of(operationModel));
    // A location is stubbed because the stubbings in this test are expected to be used by the
    // cache.
    when(componentAst.getLocation()).thenReturn(mock(ComponentLocation.class));

    String outputKey = "output";
    // An output id is stubbed here, yet the assertions below expect nothing stored under it when
    // resolution fails.
    when(metadataCacheIdGenerator.getIdForComponentOutputMetadata(componentAst)).thenReturn(Optional.of(outputKey));
    String componentKey = "component";
    when(metadataCacheIdGenerator.getIdForComponentMetadata(componentAst)).thenReturn(Optional.of(componentKey));

    // onComponent marks the failure at component level, and the test expects it under the
    // component id in the failure map.
    MetadataResult failure =
        failure("Invalid model", newFailure().withMessage("Mocked Runtime").onComponent());

    MetadataResult<OperationModel> metadataResult =
        this.metadataCache.getOperationMetadata(componentAst, () -> failure);

    assertThat(metadataResult, isFailure());

    assertThat(metadataTypesCache.size(), is(0));
    // A failed resolution must not leave an output type behind, even though an output id was
    // available.
    assertThat(metadataTypesCache.containsKey(outputKey), is(false));

    assertThat(metadataKeysCache.size(), is(0));

    assertThat(failureMetadataComponentCache.size(), is(1));
    assertThat(failureMetadataComponentCache.containsKey(componentKey), is(true));
    assertThat(failureMetadataComponentCache.get(componentKey), equalTo(failure.getFailures()));
  }

  @Test
  public void failureByComponentIdShouldBeFetchedFromCache() {
    OperationModel operationModel =
        getOperationModel(ImmutableList.of(staticParameterModel), dynamicOutputModel, staticOutputModel);
    ComponentAst componentAst = mock(ComponentAst.class);
    when(componentAst.getModel(eq(OperationModel.class))).thenReturn(Optional.of(operationModel));

    String componentKey = "component";
    when(metadataCacheIdGenerator.getIdForComponentMetadata(componentAst)).thenReturn(Optional.of(componentKey));

    MetadataResult failure =
        failure("Invalid model", newFailure().withMessage("Mocked Runtime").onComponent());
    // Seeding the failure map under the component id makes a cached failure exist before the cache
    // is asked.
    failureMetadataComponentCache.put(componentKey, failure.getFailures());

    MetadataResult<OperationModel> metadataResult =
        this.metadataCache.getOperationMetadata(componentAst, () -> {
          fail("Should not be called to resolve metadata");
          return null;
        });

    assertThat(metadataResult, isFailure(equalTo(metadataResult.getFailures())));

    // The cached entry is left in place and unchanged after being served.
    assertThat(failureMetadataComponentCache.size(), is(1));
    assertThat(failureMetadataComponentCache.containsKey(componentKey), is(true));
    assertThat(failureMetadataComponentCache.get(componentKey), equalTo(failure.getFailures()));

    assertThat(metadataTypesCache.size(), is(0));
    assertThat(metadataKeysCache.size(), is(0));
  }

  @Test
  public void successResolveMetadataForOutputModel() {
    OperationModel operationModel =
        getOperationModel(ImmutableList.of(dynamicParameterModel), dynamicOutputModel, dynamicOutputModel);
    ComponentAst componentAst = mock(ComponentAst.class);
    when(componentAst.getModel(eq(OperationModel.class))).thenReturn(Optional.of(operationModel));
    when(componentAst.getLocation()).thenReturn(mock(ComponentLocation.class));

    String componentKey = "component";
    when(metadataCacheIdGenerator.getIdForComponentMetadata(componentAst)).thenReturn(Optional.of(componentKey));

    String parameterKey = "parameter";
    when(metadataCacheIdGenerator.getIdForComponentInputMetadata(componentAst, dynamicParameterModel.getName()))
        .thenReturn(Optional.of(parameterKey));
    // The parameter type is pre-seeded, so after resolution the test can tell the entries already
    // present apart from new ones.
    metadataTypesCache.put(parameterKey, objectType);

    String outputKey = "output";
    when(metadataCacheIdGenerator.getIdForComponentOutputMetadata(componentAst)).thenReturn(Optional.of(outputKey));

    String attributesKey = "attributes";
    when(metadataCacheIdGenerator.getIdForComponentAttributesMetadata(componentAst)).thenReturn(Optional.of(attributesKey));
    // The attributes type is also pre-seeded; the output id has no entry yet, so
    // metadataTypesCache starts this call with two entries.
    metadataTypesCache.put(attributesKey, objectType);

    MetadataResult<OperationModel> metadataResult =
        this.metadataCache.getOperationMetadata(componentAst, () -> {
          // The resolved output carries objectType and is flagged as dynamic (the true argument),
          // in place of the unresolved dynamicOutputModel.
          OutputModel resolvedOutputModel = new ImmutableOutputModel("dynamicOutput description", objectType, true, modelProperties);
          return success(getOperationModel(ImmutableList.of(dynamicParameterModel), resolvedOutputModel, dynamicOutputModel));
        });

    assertThat(metadataResult, isSuccess());

    // Two seeded entries plus the output type taken from the resolved model give three; the output
    // entry is the one the cache itself added.
    assertThat(metadataTypesCache.size(), is(3));
    assertThat(metadataTypesCache.get(parameterKey), sameInstance(objectType));
    assertThat(metadataTypesCache.get(attributesKey), sameInstance(objectType));
    assertThat(metadataTypesCache.get(outputKey), sameInstance(objectType));

    // A successful resolution writes nothing to the failure or keys maps.
    assertThat(failureMetadataComponentCache.size(), is(0));
    assertThat(metadataKeysCache.size(), is(0));
  }
}
