/*
 * Pins down how DataSenseMetadataCacheAdapter chooses which MetadataCache serves operation
 * metadata, source metadata and metadata keys for a component. Each test stubs the wrapped
 * artifact's getParent and, when a parent is present, the parent's hasComponentModel for the
 * component's location. A true answer is expected to route the call to the parent's cache; an
 * empty parent or a false answer keeps it on the artifact's own cache. Results are compared by
 * identity with canned MetadataResult mocks, and verification checks that the caller's Callable
 * reaches the chosen cache unchanged.
 */
package org.mule.tooling.client.internal;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.CoreMatchers.sameInstance;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertNotNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.tooling.client.internal.datasense.DataSenseArtifact;
import org.mule.tooling.client.internal.metadata.MetadataCache;

/**
 * setUp stubs getLocation, getMetadataCache and getProperties for both artifacts, but many tests
 * never reach the parent. The silent runner keeps Mockito's strict-stubbing check from failing
 * those tests for unused stubs.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class DataSenseMetadataCacheAdapterTest {

  /**
   * The artifact the adapter under test wraps. Each test restubs its getParent to pick the branch
   * being exercised.
   */
  @Mock
  private DataSenseArtifact mockDataSenseArtifact;

  /**
   * Reached only when a test returns it from mockDataSenseArtifact.getParent. Its
   * hasComponentModel answer decides between the two caches.
   */
  @Mock
  private DataSenseArtifact mockParentArtifact;

  @Mock
  private ComponentAst mockComponentAst;

  /**
   * Returned by mockComponentAst.getLocation in setUp. Tests stub and verify hasComponentModel on
   * this same instance, so the adapter has to take the location from the component it is given.
   */
  @Mock
  private ComponentLocation mockComponentLocation;

  /**
   * The wrapped artifact's own cache. A verified call here shows that the fallback branch ran.
   */
  @Mock
  private MetadataCache mockMetadataCache;

  /**
   * The parent's cache. A verified call here shows that the adapter delegated upward.
   */
  @Mock
  private MetadataCache mockParentMetadataCache;

  @Mock
  private OperationModel mockOperationModel;

  @Mock
  private SourceModel mockSourceModel;

  @Mock
  private MetadataKeysContainer mockMetadataKeysContainer;

  /**
   * Canned results for the three query kinds. They are compared with sameInstance, so the adapter
   * must return the cache's result object as it is, not a wrapped copy or a rebuilt one.
   */
  @Mock
  private MetadataResult<OperationModel> mockOperationResult;

  @Mock
  private MetadataResult<SourceModel> mockSourceResult;

  @Mock
  private MetadataResult<MetadataKeysContainer> mockKeysResult;

  private DataSenseMetadataCacheAdapter adapter;

  /**
   * Separate maps for the two artifacts. Their contents are never asserted; tests only check that
   * getProperties is read from the artifact whose cache is chosen.
   */
  private Map<String, String> testProperties;
  private Map<String, String> parentProperties;

  @Before
  public void setUp() {
    testProperties = new HashMap<>();
    testProperties.put("test.property", "test.value");

    parentProperties = new HashMap<>();
    parentProperties.put("parent.property", "parent.value");

    // Every test that uses mockComponentAst depends on this stub. Without it getLocation would
    // return null, and the hasComponentModel stubs keyed on mockComponentLocation would never
    // match.
    when(mockComponentAst.getLocation()).thenReturn(mockComponentLocation);
    when(mockDataSenseArtifact.getMetadataCache()).thenReturn(mockMetadataCache);
    when(mockDataSenseArtifact.getProperties()).thenReturn(testProperties);

    when(mockParentArtifact.getMetadataCache()).thenReturn(mockParentMetadataCache);
    when(mockParentArtifact.getProperties()).thenReturn(parentProperties);

    // The adapter is built before any test stubs getParent. Until then an unstubbed mock returns
    // Optional.empty(), so the parent tests pass only if the adapter looks up the parent on each
    // call rather than when it is constructed.
    adapter = new DataSenseMetadataCacheAdapter(mockDataSenseArtifact);
  }

  @Test
  public void testConstructor() {
    DataSenseMetadataCacheAdapter newAdapter = new DataSenseMetadataCacheAdapter(mockDataSenseArtifact);
    // Checks only that wrapping a plain artifact does not throw. Routing is covered by the tests
    // below.
    assertNotNull("Adapter should be created successfully", newAdapter);
  }

  @Test
  public void testGetOperationMetadata_WithoutParent() throws Exception {
    // With no parent, the artifact's own cache is the only one available.
    when(mockDataSenseArtifact.getParent()).thenReturn(Optional.empty());
    // any() lets this stub match whatever Callable is forwarded. The verify at the end then checks
    // that it was the caller's own instance.
    when(mockMetadataCache.getOperationMetadata(eq(mockComponentAst), any())).thenReturn(mockOperationResult);

    // The mocked cache never invokes this lambda. It serves only as an identity token, since
    // lambdas compare by reference.
    Callable<MetadataResult<OperationModel>> callable = () -> mockOperationResult;
    MetadataResult<OperationModel> result = adapter.getOperationMetadata(mockComponentAst, callable);

    assertThat("Result should not be null", result, is(notNullValue()));
    assertThat("Result should be the mocked result", result, is(sameInstance(mockOperationResult)));
    // Default verify means exactly one call. Passing the lambda instance requires the adapter to
    // forward it unchanged, with no wrapping.
    verify(mockMetadataCache).getOperationMetadata(mockComponentAst, callable);
  }

  @Test
  public void testGetOperationMetadata_WithParentButNoComponentModel() throws Exception {
    when(mockDataSenseArtifact.getParent()).thenReturn(Optional.of(mockParentArtifact));
    // The parent exists but lacks a model for this location, so the parent's mere presence must
    // not move the call away from the artifact's own cache.
    when(mockParentArtifact.hasComponentModel(mockComponentLocation)).thenReturn(false);
    when(mockMetadataCache.getOperationMetadata(eq(mockComponentAst), any())).thenReturn(mockOperationResult);

    Callable<MetadataResult<OperationModel>> callable = () -> mockOperationResult;
    MetadataResult<OperationModel> result = adapter.getOperationMetadata(mockComponentAst, callable);

    assertThat("Result should not be null", result, is(notNullValue()));
    assertThat("Result should be the mocked result", result, is(sameInstance(mockOperationResult)));
    verify(mockMetadataCache).getOperationMetadata(mockComponentAst, callable);
    // The parent is asked exactly once even though the answer leads back to the child's cache.
    verify(mockParentArtifact).hasComponentModel(mockComponentLocation);
  }

  @Test
  public void testGetOperationMetadata_WithParentAndComponentModel() throws Exception {
    when(mockDataSenseArtifact.getParent()).thenReturn(Optional.of(mockParentArtifact));
    // A true answer is the only case that sends the query to the parent's cache.
    when(mockParentArtifact.hasComponentModel(mockComponentLocation)).thenReturn(true);
    when(mockParentMetadataCache.getOperationMetadata(eq(mockComponentAst), any())).thenReturn(mockOperationResult);

    Callable<MetadataResult<OperationModel>> callable = () -> mockOperationResult;

    MetadataResult<OperationModel> result = adapter.getOperationMetadata(mockComponentAst, callable);

    assertThat("Result should not be null", result, is(notNullValue()));
    assertThat("Result should be the mocked result", result, is(sameInstance(mockOperationResult)));
    // The child cache, mockMetadataCache, has no stub here. If the wrong branch ran, it would
    // return null and the notNullValue assertion above would already fail.
    verify(mockParentMetadataCache).getOperationMetadata(mockComponentAst, callable);
    verify(mockParentArtifact).hasComponentModel(mockComponentLocation);
  }

  /**
   * The source-metadata query goes through the same three-way choice as operation metadata: no
   * parent, parent without the model, parent with it.
   */
  @Test
  public void testGetSourceMetadata_WithoutParent() throws Exception {
    when(mockDataSenseArtifact.getParent()).thenReturn(Optional.empty());
    when(mockMetadataCache.getSourceMetadata(eq(mockComponentAst), any())).thenReturn(mockSourceResult);

    Callable<MetadataResult<SourceModel>> callable = () -> mockSourceResult;
    MetadataResult<SourceModel> result = adapter.getSourceMetadata(mockComponentAst, callable);

    assertThat("Result should not be null", result, is(notNullValue()));
    assertThat("Result should be the mocked result", result, is(sameInstance(mockSourceResult)));
    verify(mockMetadataCache).getSourceMetadata(mockComponentAst, callable);
  }

  @Test
  public void testGetSourceMetadata_WithParentButNoComponentModel() throws Exception {
    when(mockDataSenseArtifact.getParent()).thenReturn(Optional.of(mockParentArtifact));
    when(mockParentArtifact.hasComponentModel(mockComponentLocation)).thenReturn(false);
    // As with operations, a false hasComponentModel answer keeps the source query on the child's
    // cache.
    when(mockMetadataCache.getSourceMetadata(eq(mockComponentAst), any())).thenReturn(mockSourceResult);

    Callable<MetadataResult<SourceModel>> callable = () -> mockSourceResult;
    MetadataResult<SourceModel> result = adapter.getSourceMetadata(mockComponentAst, callable);

    assertThat("Result should not be null", result, is(notNullValue()));
    assertThat("Result should be the mocked result", result, is(sameInstance(mockSourceResult)));
    verify(mockMetadataCache).getSourceMetadata(mockComponentAst, callable);
    verify(mockParentArtifact).hasComponentModel(mockComponentLocation);
  }

  @Test
  public void testGetSourceMetadata_WithParentAndComponentModel() throws Exception {
    when(mockDataSenseArtifact.getParent()).thenReturn(Optional.of(mockParentArtifact));
    // The parent knows this location, so getSourceMetadata is expected on the parent's cache.
    when(mockParentArtifact.hasComponentModel(mockComponentLocation)).thenReturn(true);
    when(mockParentMetadataCache.getSourceMetadata(eq(mockComponentAst), any())).thenReturn(mockSourceResult);

    Callable<MetadataResult<SourceModel>> callable = () -> mockSourceResult;
    MetadataResult<SourceModel> result = adapter.getSourceMetadata(mockComponentAst, callable);

    assertThat("Result should not be null", result, is(notNullValue()));
    assertThat("Result should be the mocked result", result, is(sameInstance(mockSourceResult)));
    verify(mockParentMetadataCache).getSourceMetadata(mockComponentAst, callable);
    verify(mockParentArtifact).hasComponentModel(mockComponentLocation);
  }

  /**
   * The metadata-keys query gets the same three-case matrix, which confirms that all three entry
   * points share one selection rule.
   */
  @Test
  public void testGetMetadataKeys_WithoutParent() throws Exception {
    when(mockDataSenseArtifact.getParent()).thenReturn(Optional.empty());
    when(mockMetadataCache.getMetadataKeys(eq(mockComponentAst), any())).thenReturn(mockKeysResult);

    Callable<MetadataResult<MetadataKeysContainer>> callable = () -> mockKeysResult;
    MetadataResult<MetadataKeysContainer> result = adapter.getMetadataKeys(mockComponentAst, callable);

    assertThat("Result should not be null", result, is(notNullValue()));
    assertThat("Result should be the mocked result", result, is(sameInstance(mockKeysResult)));
    verify(mockMetadataCache).getMetadataKeys(mockComponentAst, callable);
  }

  @Test
  public void testGetMetadataKeys_WithParentButNoComponentModel() throws Exception {
    when(mockDataSenseArtifact.getParent()).thenReturn(Optional.of(mockParentArtifact));
    // The parent lacks the model, so the keys lookup stays on the artifact's own cache.
    when(mockParentArtifact.hasComponentModel(mockComponentLocation)).thenReturn(false);
    when(mockMetadataCache.getMetadataKeys(eq(mockComponentAst), any())).thenReturn(mockKeysResult);

    Callable<MetadataResult<MetadataKeysContainer>> callable = () -> mockKeysResult;
    MetadataResult<MetadataKeysContainer> result = adapter.getMetadataKeys(mockComponentAst, callable);

    assertThat("Result should not be null", result, is(notNullValue()));
    assertThat("Result should be the mocked result", result, is(sameInstance(mockKeysResult)));
    verify(mockMetadataCache).getMetadataKeys(mockComponentAst, callable);
    verify(mockParentArtifact).hasComponentModel(mockComponentLocation);
  }

  @Test
  public void testGetMetadataKeys_WithParentAndComponentModel() throws Exception {
    when(mockDataSenseArtifact.getParent()).thenReturn(Optional.of(mockParentArtifact));
    // The parent claims the location, so the keys lookup is expected on mockParentMetadataCache.
    when(mockParentArtifact.hasComponentModel(mockComponentLocation)).thenReturn(true);
    when(mockParentMetadataCache.getMetadataKeys(eq(mockComponentAst), any())).thenReturn(mockKeysResult);

    Callable<MetadataResult<MetadataKeysContainer>> callable = () -> mockKeysResult;
    MetadataResult<MetadataKeysContainer> result = adapter.getMetadataKeys(mockComponentAst, callable);

    assertThat("Result should not be null", result, is(notNullValue()));
    assertThat("Result should be the mocked result", result, is(sameInstance(mockKeysResult)));
    verify(mockParentMetadataCache).getMetadataKeys(mockComponentAst, callable);
    verify(mockParentArtifact).hasComponentModel(mockComponentLocation);
  }

  /**
   * Checks that, with no parent, the adapter reads both the cache and the property map from the
   * wrapped artifact, each exactly once for one query.
   */
  @Test
  public void testGetDataSenseCache_WithoutParent_VerifyPairCreation() throws Exception {
    when(mockDataSenseArtifact.getParent()).thenReturn(Optional.empty());
    when(mockMetadataCache.getOperationMetadata(eq(mockComponentAst), any())).thenReturn(mockOperationResult);

    Callable<MetadataResult<OperationModel>> callable = () -> mockOperationResult;
    adapter.getOperationMetadata(mockComponentAst, callable);

    verify(mockDataSenseArtifact).getMetadataCache();
    // getProperties is read along with getMetadataCache, so the chosen artifact supplies both
    // together.
    verify(mockDataSenseArtifact).getProperties();
  }

  /**
   * In the parent branch, both the cache and the properties must come from the parent. Reading
   * only the parent's cache while keeping the child's properties would fail here.
   */
  @Test
  public void testGetDataSenseCache_WithParent_VerifyPairCreation() throws Exception {
    when(mockDataSenseArtifact.getParent()).thenReturn(Optional.of(mockParentArtifact));
    when(mockParentArtifact.hasComponentModel(mockComponentLocation)).thenReturn(true);
    when(mockParentMetadataCache.getOperationMetadata(eq(mockComponentAst), any())).thenReturn(mockOperationResult);

    Callable<MetadataResult<OperationModel>> callable = () -> mockOperationResult;
    adapter.getOperationMetadata(mockComponentAst, callable);

    verify(mockParentArtifact).getMetadataCache();
    // Exactly one read of each from the parent for a single operation query.
    verify(mockParentArtifact).getProperties();
  }

  /**
   * Two components on one adapter get opposite answers: location1 true and location2 false. Each
   * must land on a different cache, so the choice is made per component location and not fixed
   * once per adapter.
   */
  @Test
  public void testMultipleCallsWithDifferentComponentLocations() throws Exception {
    ComponentLocation location1 = mock(ComponentLocation.class);
    ComponentLocation location2 = mock(ComponentLocation.class);
    ComponentAst component1 = mock(ComponentAst.class);
    ComponentAst component2 = mock(ComponentAst.class);

    when(component1.getLocation()).thenReturn(location1);
    when(component2.getLocation()).thenReturn(location2);

    when(mockDataSenseArtifact.getParent()).thenReturn(Optional.of(mockParentArtifact));
    when(mockParentArtifact.hasComponentModel(location1)).thenReturn(true);
    // location2 is false, so component2 must fall back to the child's cache even though component1
    // has just used the parent.
    when(mockParentArtifact.hasComponentModel(location2)).thenReturn(false);
    when(mockParentMetadataCache.getOperationMetadata(eq(component1), any())).thenReturn(mockOperationResult);
    when(mockMetadataCache.getOperationMetadata(eq(component2), any())).thenReturn(mockOperationResult);

    Callable<MetadataResult<OperationModel>> callable = () -> mockOperationResult;

    adapter.getOperationMetadata(component1, callable);
    adapter.getOperationMetadata(component2, callable);

    verify(mockParentMetadataCache).getOperationMetadata(component1, callable);
    verify(mockMetadataCache).getOperationMetadata(component2, callable);
    verify(mockParentArtifact).hasComponentModel(location1);
    // Each location is checked exactly once, one per query.
    verify(mockParentArtifact).hasComponentModel(location2);
  }

  /**
   * The parent claims the location, so all three query kinds must be delegated to the parent's
   * cache, each returning its own canned result.
   */
  @Test
  public void testAllMethodsWithSameScenario() throws Exception {
    when(mockDataSenseArtifact.getParent()).thenReturn(Optional.of(mockParentArtifact));
    when(mockParentArtifact.hasComponentModel(mockComponentLocation)).thenReturn(true);
    when(mockParentMetadataCache.getOperationMetadata(eq(mockComponentAst), any())).thenReturn(mockOperationResult);
    when(mockParentMetadataCache.getSourceMetadata(eq(mockComponentAst), any())).thenReturn(mockSourceResult);
    when(mockParentMetadataCache.getMetadataKeys(eq(mockComponentAst), any())).thenReturn(mockKeysResult);

    Callable<MetadataResult<OperationModel>> operationCallable = () -> mockOperationResult;
    Callable<MetadataResult<SourceModel>> sourceCallable = () -> mockSourceResult;
    Callable<MetadataResult<MetadataKeysContainer>> keysCallable = () -> mockKeysResult;

    MetadataResult<OperationModel> operationResult = adapter.getOperationMetadata(mockComponentAst, operationCallable);
    MetadataResult<SourceModel> sourceResult = adapter.getSourceMetadata(mockComponentAst, sourceCallable);
    MetadataResult<MetadataKeysContainer> keysResult = adapter.getMetadataKeys(mockComponentAst, keysCallable);

    assertThat("Operation result should be correct", operationResult, is(sameInstance(mockOperationResult)));
    assertThat("Source result should be correct", sourceResult, is(sameInstance(mockSourceResult)));
    assertThat("Keys result should be correct", keysResult, is(sameInstance(mockKeysResult)));

    // Each cache method receives the Callable passed for its own query kind. A mix-up between the
    // three would fail these verifications.
    verify(mockParentMetadataCache).getOperationMetadata(mockComponentAst, operationCallable);
    verify(mockParentMetadataCache).getSourceMetadata(mockComponentAst, sourceCallable);
    verify(mockParentMetadataCache).getMetadataKeys(mockComponentAst, keysCallable);
  }

  /**
   * The mirror of the test above: the parent is present but answers false, so all three queries
   * stay on the child's cache.
   */
  @Test
  public void testParentPresentButNoComponentModel_AllMethods() throws Exception {
    when(mockDataSenseArtifact.getParent()).thenReturn(Optional.of(mockParentArtifact));
    when(mockParentArtifact.hasComponentModel(mockComponentLocation)).thenReturn(false);
    when(mockMetadataCache.getOperationMetadata(eq(mockComponentAst), any())).thenReturn(mockOperationResult);
    when(mockMetadataCache.getSourceMetadata(eq(mockComponentAst), any())).thenReturn(mockSourceResult);
    when(mockMetadataCache.getMetadataKeys(eq(mockComponentAst), any())).thenReturn(mockKeysResult);

    Callable<MetadataResult<OperationModel>> operationCallable = () -> mockOperationResult;
    Callable<MetadataResult<SourceModel>> sourceCallable = () -> mockSourceResult;
    Callable<MetadataResult<MetadataKeysContainer>> keysCallable = () -> mockKeysResult;

    MetadataResult<OperationModel> operationResult = adapter.getOperationMetadata(mockComponentAst, operationCallable);
    MetadataResult<SourceModel> sourceResult = adapter.getSourceMetadata(mockComponentAst, sourceCallable);
    MetadataResult<MetadataKeysContainer> keysResult = adapter.getMetadataKeys(mockComponentAst, keysCallable);

    assertThat("Operation result should be correct", operationResult, is(sameInstance(mockOperationResult)));
    assertThat("Source result should be correct", sourceResult, is(sameInstance(mockSourceResult)));
    assertThat("Keys result should be correct", keysResult, is(sameInstance(mockKeysResult)));

    verify(mockMetadataCache).getOperationMetadata(mockComponentAst, operationCallable);
    verify(mockMetadataCache).getSourceMetadata(mockComponentAst, sourceCallable);
    verify(mockMetadataCache).getMetadataKeys(mockComponentAst, keysCallable);
  }

  /**
   * A component whose location is null. The adapter is expected to pass null straight to
   * hasComponentModel without rejecting it, and to fall back when the parent answers false.
   */
  @Test
  public void testWithNullComponentLocation() throws Exception {
    ComponentAst componentWithNullLocation = mock(ComponentAst.class);
    when(componentWithNullLocation.getLocation()).thenReturn(null);

    when(mockDataSenseArtifact.getParent()).thenReturn(Optional.of(mockParentArtifact));
    // An unstubbed boolean method on a mock already returns false, so this stub only states the
    // scenario explicitly. The verify below relies on the raw null matching.
    when(mockParentArtifact.hasComponentModel(null)).thenReturn(false);
    when(mockMetadataCache.getOperationMetadata(eq(componentWithNullLocation), any())).thenReturn(mockOperationResult);

    Callable<MetadataResult<OperationModel>> callable = () -> mockOperationResult;
    MetadataResult<OperationModel> result = adapter.getOperationMetadata(componentWithNullLocation, callable);

    assertThat("Result should not be null", result, is(notNullValue()));
    assertThat("Result should be the mocked result", result, is(sameInstance(mockOperationResult)));
    verify(mockMetadataCache).getOperationMetadata(componentWithNullLocation, callable);
    // The parent is consulted even with a null location; the adapter does not short-circuit to its
    // own cache.
    verify(mockParentArtifact).hasComponentModel(null);
  }


  /**
   * Two different queries on the same component both go to the parent's cache.
   */
  @Test
  public void testCacheSelectionConsistency() throws Exception {
    when(mockDataSenseArtifact.getParent()).thenReturn(Optional.of(mockParentArtifact));
    when(mockParentArtifact.hasComponentModel(mockComponentLocation)).thenReturn(true);
    when(mockParentMetadataCache.getOperationMetadata(eq(mockComponentAst), any())).thenReturn(mockOperationResult);
    when(mockParentMetadataCache.getSourceMetadata(eq(mockComponentAst), any())).thenReturn(mockSourceResult);

    Callable<MetadataResult<OperationModel>> operationCallable = () -> mockOperationResult;
    Callable<MetadataResult<SourceModel>> sourceCallable = () -> mockSourceResult;

    adapter.getOperationMetadata(mockComponentAst, operationCallable);
    adapter.getSourceMetadata(mockComponentAst, sourceCallable);

    verify(mockParentMetadataCache).getOperationMetadata(mockComponentAst, operationCallable);
    verify(mockParentMetadataCache).getSourceMetadata(mockComponentAst, sourceCallable);

    // times(2) shows that hasComponentModel is asked again on every call. The adapter keeps no
    // remembered decision between queries.
    verify(mockParentArtifact, times(2)).hasComponentModel(mockComponentLocation);
  }

  /**
   * A second adapter over a separate artifact uses that artifact's cache. No state is shared with
   * the adapter built in setUp.
   */
  @Test
  public void testDifferentArtifactInstances() {
    DataSenseArtifact anotherArtifact = mock(DataSenseArtifact.class);
    MetadataCache anotherCache = mock(MetadataCache.class);
    Map<String, String> anotherProperties = new HashMap<>();
    anotherProperties.put("another.property", "another.value");

    when(anotherArtifact.getParent()).thenReturn(Optional.empty());
    when(anotherArtifact.getMetadataCache()).thenReturn(anotherCache);
    when(anotherArtifact.getProperties()).thenReturn(anotherProperties);
    when(anotherCache.getOperationMetadata(eq(mockComponentAst), any())).thenReturn(mockOperationResult);

    // getParent is stubbed before construction here. The parentless path must work whether the
    // stub is in place before the adapter is built or only afterwards.
    DataSenseMetadataCacheAdapter anotherAdapter = new DataSenseMetadataCacheAdapter(anotherArtifact);

    Callable<MetadataResult<OperationModel>> callable = () -> mockOperationResult;
    MetadataResult<OperationModel> result = anotherAdapter.getOperationMetadata(mockComponentAst, callable);

    assertThat("Result should not be null", result, is(notNullValue()));
    assertThat("Result should be the mocked result", result, is(sameInstance(mockOperationResult)));
    verify(anotherCache).getOperationMetadata(mockComponentAst, callable);
  }

  /**
   * The adapter looks only one level up. When the direct parent has the model, its cache is used
   * and the grandparent is not consulted.
   */
  @Test
  public void testComplexParentHierarchy() throws Exception {
    DataSenseArtifact grandParent = mock(DataSenseArtifact.class);

    when(mockDataSenseArtifact.getParent()).thenReturn(Optional.of(mockParentArtifact));
    // This parent has its own parent, which would matter only if the adapter walked further up the
    // chain.
    when(mockParentArtifact.getParent()).thenReturn(Optional.of(grandParent));
    when(mockParentArtifact.hasComponentModel(mockComponentLocation)).thenReturn(true);
    when(mockParentMetadataCache.getOperationMetadata(eq(mockComponentAst), any())).thenReturn(mockOperationResult);

    Callable<MetadataResult<OperationModel>> callable = () -> mockOperationResult;
    MetadataResult<OperationModel> result = adapter.getOperationMetadata(mockComponentAst, callable);

    assertThat("Result should not be null", result, is(notNullValue()));
    verify(mockParentMetadataCache).getOperationMetadata(mockComponentAst, callable);
    verify(mockParentArtifact).hasComponentModel(mockComponentLocation);
    // never() on the grandparent, with any() as the location, confirms that no lookup of any kind
    // reached it.
    verify(grandParent, never()).hasComponentModel(any());
  }

}
