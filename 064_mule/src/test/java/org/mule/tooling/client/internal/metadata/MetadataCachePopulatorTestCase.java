/*
 * Tests MetadataCachePopulator against operation and source models built by the inherited helpers,
 * checking which metadata type lands in a shared map and under which key. Each test stubs one
 * id-generator method to return KEY, builds a populator over the map, the mocked component and the
 * model, calls populateCache once, then inspects the map. The output, attributes and
 * dynamic-parameter cases run once with an OperationModel and once with a SourceModel. A
 * pre-seeded case for each model checks that an entry already under KEY survives population.
 */
package org.mule.tooling.client.internal.metadata;

import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.sameInstance;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.ast.api.ComponentAst;

/**
 * Under this runner's default strict stubbing, a stub the populator never calls fails the test, so
 * each when(...) also checks that the matching id method is reached.
 */
@RunWith(MockitoJUnitRunner.class)
public class MetadataCachePopulatorTestCase extends AbstractMetadataTestCase {

  private static final String KEY = "testKey";

  private Map<String, MetadataType> metadataTypesCache;

  private ToolingCacheIdGenerator<ComponentAst> cacheIdGenerator;

  private ComponentAst componentAst;

  @Before
  public void prepare() {
    // A new HashMap before every test keeps entries from leaking between tests, so each size check
    // starts from zero.
    metadataTypesCache = new HashMap<>();
    // Unstubbed id methods on this mock return Optional.empty(), so only the one stubbed id can
    // yield a key, which is why every test expects exactly one entry.
    cacheIdGenerator = mock(ToolingCacheIdGenerator.class);
    componentAst = mock(ComponentAst.class);
  }

  @Test
  public void outputMetadataShouldBeAddedToCacheForOperationModel() {
    // The dynamic model is in the second, output position and the static one in the third,
    // attributes position; stubbing the output-metadata id ties the stored type to the output.
    OperationModel operationModel = getOperationModel(ImmutableList.of(staticParameterModel), dynamicOutputModel, staticOutputModel);

    when(cacheIdGenerator.getIdForComponentOutputMetadata(componentAst)).thenReturn(Optional.of(KEY));

    new MetadataCachePopulator(metadataTypesCache, cacheIdGenerator, componentAst, operationModel).populateCache();

    assertThat(metadataTypesCache.isEmpty(), is(false));
    assertThat(metadataTypesCache.size(), is(1));
    // sameInstance, not equality, checks that the exact stringType object is stored under the key.
    assertThat(metadataTypesCache.get(KEY), sameInstance(stringType));
  }

  @Test
  public void outputAttributesShouldBeAddedToCacheForOperationModel() {
    // The positions are swapped relative to the output test: the dynamic model is now the
    // attributes model, so the attributes-metadata id is the one stubbed.
    OperationModel operationModel = getOperationModel(ImmutableList.of(staticParameterModel), staticOutputModel, dynamicOutputModel);

    when(cacheIdGenerator.getIdForComponentAttributesMetadata(componentAst)).thenReturn(Optional.of(KEY));

    new MetadataCachePopulator(metadataTypesCache, cacheIdGenerator, componentAst, operationModel).populateCache();

    assertThat(metadataTypesCache.isEmpty(), is(false));
    assertThat(metadataTypesCache.size(), is(1));
    assertThat(metadataTypesCache.get(KEY), sameInstance(stringType));
  }

  @Test
  public void outputAttributesShouldNotBeOverwrittenToCacheForOperationModel() {
    OperationModel operationModel = getOperationModel(ImmutableList.of(staticParameterModel), staticOutputModel, dynamicOutputModel);

    when(cacheIdGenerator.getIdForComponentAttributesMetadata(componentAst)).thenReturn(Optional.of(KEY));

    // Seeding KEY with objectType means the populator finds the key already present, and the test
    // expects it to keep that entry rather than put stringType over it.
    metadataTypesCache.put(KEY, objectType);

    new MetadataCachePopulator(metadataTypesCache, cacheIdGenerator, componentAst, operationModel).populateCache();

    assertThat(metadataTypesCache.isEmpty(), is(false));
    assertThat(metadataTypesCache.size(), is(1));
    // Still objectType and still one entry, so the existing value was neither replaced nor stored
    // again under another key.
    assertThat(metadataTypesCache.get(KEY), sameInstance(objectType));
  }

  @Test
  public void parameterShouldBeAddedToCacheForOperationModel() {
    // Both output positions are static here, so the only dynamic piece is dynamicParameterModel.
    OperationModel operationModel =
        getOperationModel(ImmutableList.of(staticParameterModel, dynamicParameterModel), staticOutputModel, staticOutputModel);

    // Input ids are asked for per parameter name, so this stub matches only the dynamic parameter;
    // a call for the static parameter's name gets Optional.empty() and adds nothing.
    when(cacheIdGenerator.getIdForComponentInputMetadata(componentAst, dynamicParameterModel.getName())).thenReturn(Optional.of(KEY));

    new MetadataCachePopulator(metadataTypesCache, cacheIdGenerator, componentAst, operationModel).populateCache();

    assertThat(metadataTypesCache.isEmpty(), is(false));
    assertThat(metadataTypesCache.size(), is(1));
    assertThat(metadataTypesCache.get(KEY), sameInstance(stringType));
  }

  @Test
  public void outputMetadataShouldBeAddedToCacheForSourceModel() {
    // Same checks as the operation tests, driven through a SourceModel that getSourceModel builds
    // from the same argument order.
    SourceModel sourceModel = getSourceModel(ImmutableList.of(staticParameterModel), dynamicOutputModel, staticOutputModel);

    when(cacheIdGenerator.getIdForComponentOutputMetadata(componentAst)).thenReturn(Optional.of(KEY));

    new MetadataCachePopulator(metadataTypesCache, cacheIdGenerator, componentAst, sourceModel).populateCache();

    assertThat(metadataTypesCache.isEmpty(), is(false));
    assertThat(metadataTypesCache.size(), is(1));
    assertThat(metadataTypesCache.get(KEY), sameInstance(stringType));
  }

  @Test
  public void outputAttributesShouldBeAddedToCacheForSourceModel() {
    SourceModel operationModel = getSourceModel(ImmutableList.of(staticParameterModel), staticOutputModel, dynamicOutputModel);

    when(cacheIdGenerator.getIdForComponentAttributesMetadata(componentAst)).thenReturn(Optional.of(KEY));

    new MetadataCachePopulator(metadataTypesCache, cacheIdGenerator, componentAst, operationModel).populateCache();

    assertThat(metadataTypesCache.isEmpty(), is(false));
    assertThat(metadataTypesCache.size(), is(1));
    assertThat(metadataTypesCache.get(KEY), sameInstance(stringType));
  }

  @Test
  public void outputAttributesShouldNotBeOverwrittenToCacheForSourceModel() {
    SourceModel sourceModel = getSourceModel(ImmutableList.of(staticParameterModel), staticOutputModel, dynamicOutputModel);

    when(cacheIdGenerator.getIdForComponentAttributesMetadata(componentAst)).thenReturn(Optional.of(KEY));

    metadataTypesCache.put(KEY, objectType);

    new MetadataCachePopulator(metadataTypesCache, cacheIdGenerator, componentAst, sourceModel).populateCache();

    assertThat(metadataTypesCache.isEmpty(), is(false));
    assertThat(metadataTypesCache.size(), is(1));
    assertThat(metadataTypesCache.get(KEY), sameInstance(objectType));
  }

  @Test
  public void parameterShouldBeAddedToCacheForSourceModel() {
    SourceModel operationModel =
        getSourceModel(ImmutableList.of(staticParameterModel, dynamicParameterModel), staticOutputModel, staticOutputModel);

    // As with operations, only the dynamic parameter's name is stubbed, which keeps the static
    // parameter out of the map and the size at 1.
    when(cacheIdGenerator.getIdForComponentInputMetadata(componentAst, dynamicParameterModel.getName())).thenReturn(Optional.of(KEY));

    new MetadataCachePopulator(metadataTypesCache, cacheIdGenerator, componentAst, operationModel).populateCache();

    assertThat(metadataTypesCache.isEmpty(), is(false));
    assertThat(metadataTypesCache.size(), is(1));
    assertThat(metadataTypesCache.get(KEY), sameInstance(stringType));
  }
}
