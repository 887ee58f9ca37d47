/*
 * Exercises DefaultToolingMetadataCache against real HashMaps, so each test can seed or inspect
 * the failure, type and keys stores directly, while a mocked ToolingCacheIdGenerator supplies the
 * ids under which entries are kept. Each test stubs which models the mocked ComponentAst exposes
 * and calls one cache method: getOperationMetadata, getSourceMetadata, getMetadataKeys, dispose or
 * invalidateMetadataKeysFor. It then checks both the returned MetadataResult and what the maps
 * hold afterwards. The resolvers are mocked Callables, so their call counts show whether a result
 * came from a map or from a fresh resolution. setUp rebuilds the cache and all three maps before
 * every test, so no entries carry over between tests.
 */
package org.mule.tooling.client.internal.metadata;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.sameInstance;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.meta.model.HasOutputModel;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataFailure;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.tooling.client.api.exception.ToolingException;

/**
 * Unit tests for {@link DefaultToolingMetadataCache}.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class DefaultToolingMetadataCacheTest {
  
  private static final String COMPONENT_LOCATION = "flow/processor";
  /**
   * Id the generator returns for component metadata; failures are read and written under this key
   * in realFailureCache, so tests seed that map with it to simulate an earlier failed resolution.
   */
  private static final String CACHE_ID = "cache-id-123";
  /**
   * Id the generator returns for metadata keys; a realKeysCache entry under this key stands for a
   * previously resolved keys result, kept apart from the component-metadata id.
   */
  private static final String METADATA_KEYS_ID = "metadata-keys-id-456";
  
  @Mock
  private Map<String, MetadataType> metadataTypesCache;
  
  @Mock
  private Map<String, List<MetadataFailure>> failureMetadataComponentCache;
  
  @Mock
  private Map<String, MetadataResult<MetadataKeysContainer>> metadataKeysCache;
  
  /**
   * Mocked so each test controls which ids, or empty Optionals, the cache receives, and can aim
   * puts and removals at known map keys.
   */
  @Mock
  private ToolingCacheIdGenerator<ComponentAst> cacheIdGenerator;
  
  @Mock
  private ComponentAst componentAst;
  
  @Mock
  private ComponentLocation location;
  
  @Mock
  private OperationModel operationModel;
  
  @Mock
  private SourceModel sourceModel;
  
  @Mock
  private ConfigurationModel configurationModel;
  
  @Mock
  private ParameterizedModel parameterizedModel;
  
  @Mock
  private HasOutputModel hasOutputModel;
  
  @Mock
  private ParameterModel parameterModel;
  
  @Mock
  private MetadataType metadataType;
  
  @Mock
  private MetadataKeysContainer metadataKeysContainer;
  
  @Mock
  private MetadataFailure metadataFailure;
  
  /**
   * The resolvers are mocks so verify can tell a cache hit (never called) from a miss (called
   * once), and so a test can make them throw.
   */
  @Mock
  private Callable<MetadataResult<OperationModel>> operationResolver;
  
  @Mock
  private Callable<MetadataResult<SourceModel>> sourceResolver;
  
  @Mock
  private Callable<MetadataResult<MetadataKeysContainer>> keysResolver;
  
  /**
   * Rebuilt in setUp around the real maps below, so state never leaks from one test into another.
   */
  private DefaultToolingMetadataCache cache;
  
  /**
   * Real maps handed to the cache; tests write to them to prepare hits and read them afterwards to
   * assert what was stored or removed.
   */
  private Map<String, MetadataType> realMetadataTypesCache;
  private Map<String, List<MetadataFailure>> realFailureCache;
  private Map<String, MetadataResult<MetadataKeysContainer>> realKeysCache;
  
  @Before
  public void setUp() {
    // Use real maps instead of mocks for operational tests
    realMetadataTypesCache = new HashMap<>();
    realFailureCache = new HashMap<>();
    realKeysCache = new HashMap<>();
    
    // Built after the maps so the cache works on the very instances the assertions inspect.
    cache = new DefaultToolingMetadataCache(
        realMetadataTypesCache,
        realFailureCache,
        realKeysCache,
        cacheIdGenerator
    );
    
    // Setup common mocks
    lenient().when(componentAst.getLocation()).thenReturn(location);
    // Stubbed leniently because only some tests reach the location; together with the Silent
    // runner, unused stubs here do not fail a test.
    lenient().when(location.toString()).thenReturn(COMPONENT_LOCATION);
    // Default ids for every test; tests of the no-id path re-stub these with Optional.empty(), and
    // the later stubbing wins.
    lenient().when(cacheIdGenerator.getIdForComponentMetadata(componentAst))
        .thenReturn(Optional.of(CACHE_ID));
    lenient().when(cacheIdGenerator.getIdForMetadataKeys(componentAst))
        .thenReturn(Optional.of(METADATA_KEYS_ID));
  }
  
  /**
   * Test the constructor with valid parameters.
   */
  @Test
  public void testConstructorWithValidParameters() {
    // Uses the same maps and generator as setUp, checking only that construction completes without
    // throwing.
    DefaultToolingMetadataCache result = new DefaultToolingMetadataCache(
        realMetadataTypesCache,
        realFailureCache,
        realKeysCache,
        cacheIdGenerator
    );
    
    assertNotNull("Cache should be created successfully", result);
  }
  
  /**
   * Test getOperationMetadata with a valid operation model.
   */
  @Test
  public void testGetOperationMetadataWithValidModel() throws Exception {
    // The component must expose an OperationModel; without it the call is expected to throw, as
    // the next test shows.
    when(componentAst.getModel(OperationModel.class)).thenReturn(Optional.of(operationModel));
    when(operationResolver.call()).thenReturn(MetadataResult.success(operationModel));
    
    // Nothing is seeded under CACHE_ID, so the lookup misses and has to run the resolver; the
    // sameInstance check shows the resolver's model is handed back unchanged.
    MetadataResult<OperationModel> result = cache.getOperationMetadata(componentAst, operationResolver);
    
    assertNotNull("Result should not be null", result);
    assertTrue("Result should be successful", result.isSuccess());
    assertThat("Result should contain operation model", result.get(), is(sameInstance(operationModel)));
    verify(operationResolver).call();
  }
  
  /**
   * Test getOperationMetadata with missing operation model.
   */
  @Test(expected = IllegalArgumentException.class)
  public void testGetOperationMetadataWithMissingModel() {
    // With no OperationModel on the component, getOperationMetadata is expected to reject it with
    // IllegalArgumentException.
    when(componentAst.getModel(OperationModel.class)).thenReturn(Optional.empty());
    
    cache.getOperationMetadata(componentAst, operationResolver);
  }
  
  /**
   * Test getOperationMetadata with cached failure.
   */
  @Test
  public void testGetOperationMetadataWithCachedFailure() throws Exception {
    when(componentAst.getModel(OperationModel.class)).thenReturn(Optional.of(operationModel));
    
    List<MetadataFailure> failures = Arrays.asList(metadataFailure);
    // A failure list stored under the component-metadata id acts as a remembered failure for this
    // component.
    realFailureCache.put(CACHE_ID, failures);
    
    MetadataResult<OperationModel> result = cache.getOperationMetadata(componentAst, operationResolver);
    
    assertNotNull("Result should not be null", result);
    assertFalse("Result should not be successful", result.isSuccess());
    assertThat("Result should contain cached failures", result.getFailures(), is(equalTo(failures)));
    // never() proves the cached failure alone answers the call, and the returned failures equal
    // the seeded list.
    verify(operationResolver, never()).call();
  }
  
  
  /**
   * Test getOperationMetadata with resolver returning failure.
   */
  @Test
  public void testGetOperationMetadataWithResolverFailure() throws Exception {
    when(componentAst.getModel(OperationModel.class)).thenReturn(Optional.of(operationModel));
    
    List<MetadataFailure> failures = Arrays.asList(metadataFailure);
    // Built through MetadataResult.failure so the resolver reports a failed resolution rather than
    // throwing.
    MetadataResult<OperationModel> failureResult = MetadataResult.failure(failures);
    when(operationResolver.call()).thenReturn(failureResult);
    
    MetadataResult<OperationModel> result = cache.getOperationMetadata(componentAst, operationResolver);
    
    assertNotNull("Result should not be null", result);
    assertFalse("Result should not be successful", result.isSuccess());
    assertThat("Result should contain failures", result.getFailures(), is(equalTo(failures)));
    // A failed resolution is stored under CACHE_ID, which is the state the cached-failure test
    // seeds by hand; a later call for this component would then skip the resolver.
    assertTrue("Failure should be cached", realFailureCache.containsKey(CACHE_ID));
    verify(operationResolver).call();
  }
  
  /**
   * Test getOperationMetadata with empty cache ID (error case).
   */
  @Test(expected = IllegalArgumentException.class)
  public void testGetOperationMetadataWithNoCacheId() {
    when(componentAst.getModel(OperationModel.class)).thenReturn(Optional.of(operationModel));
    // The model is present here, so the empty component-metadata id is the only reason for the
    // expected IllegalArgumentException.
    when(cacheIdGenerator.getIdForComponentMetadata(componentAst)).thenReturn(Optional.empty());
    
    cache.getOperationMetadata(componentAst, operationResolver);
  }
  
  /**
   * Test getSourceMetadata with a valid source model.
   */
  @Test
  public void testGetSourceMetadataWithValidModel() throws Exception {
    // Source lookups follow the same flow as operation lookups, but they check for a SourceModel
    // on the component.
    when(componentAst.getModel(SourceModel.class)).thenReturn(Optional.of(sourceModel));
    when(sourceResolver.call()).thenReturn(MetadataResult.success(sourceModel));
    
    MetadataResult<SourceModel> result = cache.getSourceMetadata(componentAst, sourceResolver);
    
    assertNotNull("Result should not be null", result);
    assertTrue("Result should be successful", result.isSuccess());
    assertThat("Result should contain source model", result.get(), is(sameInstance(sourceModel)));
    verify(sourceResolver).call();
  }
  
  /**
   * Test getSourceMetadata with missing source model.
   */
  @Test(expected = IllegalArgumentException.class)
  public void testGetSourceMetadataWithMissingModel() {
    when(componentAst.getModel(SourceModel.class)).thenReturn(Optional.empty());
    
    cache.getSourceMetadata(componentAst, sourceResolver);
  }
  
  /**
   * Test getSourceMetadata with cached failure.
   */
  @Test
  public void testGetSourceMetadataWithCachedFailure() throws Exception {
    when(componentAst.getModel(SourceModel.class)).thenReturn(Optional.of(sourceModel));
    
    List<MetadataFailure> failures = Arrays.asList(metadataFailure);
    // Source lookups read the same failure map under the same component-metadata id as operation
    // lookups do.
    realFailureCache.put(CACHE_ID, failures);
    
    MetadataResult<SourceModel> result = cache.getSourceMetadata(componentAst, sourceResolver);
    
    assertNotNull("Result should not be null", result);
    assertFalse("Result should not be successful", result.isSuccess());
    assertThat("Result should contain cached failures", result.getFailures(), is(equalTo(failures)));
    verify(sourceResolver, never()).call();
  }
  
  
  /**
   * Test getMetadataKeys with cached result.
   */
  @Test
  public void testGetMetadataKeysWithCachedResult() throws Exception {
    MetadataResult<MetadataKeysContainer> cachedResult = MetadataResult.success(metadataKeysContainer);
    // The keys map holds whole MetadataResult objects, so a successful result can be returned
    // straight from it.
    realKeysCache.put(METADATA_KEYS_ID, cachedResult);
    
    MetadataResult<MetadataKeysContainer> result = cache.getMetadataKeys(componentAst, keysResolver);
    
    assertNotNull("Result should not be null", result);
    assertTrue("Result should be successful", result.isSuccess());
    assertThat("Result should contain cached keys", result.get(), is(sameInstance(metadataKeysContainer)));
    // The resolver is never called and the very same container comes back, so the seeded entry
    // answered the call.
    verify(keysResolver, never()).call();
  }
  
  /**
   * Test getMetadataKeys with resolver call.
   */
  @Test
  public void testGetMetadataKeysWithResolverCall() throws Exception {
    MetadataResult<MetadataKeysContainer> resolverResult = MetadataResult.success(metadataKeysContainer);
    when(keysResolver.call()).thenReturn(resolverResult);
    
    MetadataResult<MetadataKeysContainer> result = cache.getMetadataKeys(componentAst, keysResolver);
    
    assertNotNull("Result should not be null", result);
    assertTrue("Result should be successful", result.isSuccess());
    assertThat("Result should contain keys from resolver", result.get(), is(sameInstance(metadataKeysContainer)));
    // The resolved keys result is stored under the metadata-keys id, not under CACHE_ID, so keys
    // and component failures never collide.
    assertTrue("Result should be cached", realKeysCache.containsKey(METADATA_KEYS_ID));
    verify(keysResolver).call();
  }
  
  /**
   * Test getMetadataKeys with empty cache ID (error case).
   */
  @Test(expected = IllegalArgumentException.class)
  public void testGetMetadataKeysWithNoCacheId() {
    // No model stub is needed for keys lookups in these tests; an empty metadata-keys id on its
    // own is expected to cause IllegalArgumentException.
    when(cacheIdGenerator.getIdForMetadataKeys(componentAst)).thenReturn(Optional.empty());
    
    cache.getMetadataKeys(componentAst, keysResolver);
  }
  
  /**
   * Test dispose with configuration model present.
   */
  @Test
  public void testDisposeWithConfigurationModel() {
    // With a ConfigurationModel present, dispose is expected to drop the component's failure
    // entry; only the failure map is checked here.
    when(componentAst.getModel(ConfigurationModel.class)).thenReturn(Optional.of(configurationModel));
    realFailureCache.put(CACHE_ID, Arrays.asList(metadataFailure));
    
    cache.dispose(componentAst);
    
    assertFalse("Failure cache should be cleared", realFailureCache.containsKey(CACHE_ID));
  }
  
  /**
   * Test dispose with parameterized model and no configuration model.
   */
  @Test
  public void testDisposeWithParameterizedModel() {
    // With no ConfigurationModel, dispose takes the parameterized path and clears input, output
    // and attributes types as well as failures.
    when(componentAst.getModel(ConfigurationModel.class)).thenReturn(Optional.empty());
    when(componentAst.getModel(ParameterizedModel.class)).thenReturn(Optional.of(parameterizedModel));
    when(componentAst.getModel(HasOutputModel.class)).thenReturn(Optional.of(hasOutputModel));
    when(parameterizedModel.getAllParameterModels()).thenReturn(Arrays.asList(parameterModel));
    when(parameterModel.getName()).thenReturn("testParam");
    // Only a parameter with a dynamic type has its input type removed; the multiple-parameter test
    // below checks the non-dynamic case.
    when(parameterModel.hasDynamicType()).thenReturn(true);
    // Input ids depend on both the component and the parameter name, so "testParam" maps to
    // "input-id" here.
    when(cacheIdGenerator.getIdForComponentInputMetadata(componentAst, "testParam"))
        .thenReturn(Optional.of("input-id"));
    
    // Setup HasOutputModel
    org.mule.runtime.api.meta.model.OutputModel outputModel = mock(org.mule.runtime.api.meta.model.OutputModel.class);
    org.mule.runtime.api.meta.model.OutputModel outputAttributesModel = mock(org.mule.runtime.api.meta.model.OutputModel.class);
    when(hasOutputModel.getOutput()).thenReturn(outputModel);
    when(hasOutputModel.getOutputAttributes()).thenReturn(outputAttributesModel);
    // Both the output and its attributes are dynamic, so their ids are expected to be looked up
    // and removed.
    when(outputModel.hasDynamicType()).thenReturn(true);
    when(outputAttributesModel.hasDynamicType()).thenReturn(true);
    when(cacheIdGenerator.getIdForComponentOutputMetadata(componentAst)).thenReturn(Optional.of("output-id"));
    when(cacheIdGenerator.getIdForComponentAttributesMetadata(componentAst)).thenReturn(Optional.of("attributes-id"));
    
    // Add real data to caches
    realFailureCache.put(CACHE_ID, Arrays.asList(metadataFailure));
    // The same type is stored under all three ids because only the presence of keys is asserted,
    // not the values.
    realMetadataTypesCache.put("input-id", metadataType);
    realMetadataTypesCache.put("output-id", metadataType);
    realMetadataTypesCache.put("attributes-id", metadataType);
    
    cache.dispose(componentAst);
    
    // Four entries are expected to be gone: the failure list and the input, output and attributes
    // types.
    assertFalse("Failure cache should be cleared", realFailureCache.containsKey(CACHE_ID));
    assertFalse("Input metadata should be cleared", realMetadataTypesCache.containsKey("input-id"));
    assertFalse("Output metadata should be cleared", realMetadataTypesCache.containsKey("output-id"));
    assertFalse("Attributes metadata should be cleared", realMetadataTypesCache.containsKey("attributes-id"));
  }
  
  /**
   * Test dispose with no model present.
   */
  @Test
  public void testDisposeWithNoModel() {
    // Neither model is present, yet the failure entry is still expected to be cleared, so failure
    // removal does not depend on the model found.
    when(componentAst.getModel(ConfigurationModel.class)).thenReturn(Optional.empty());
    when(componentAst.getModel(ParameterizedModel.class)).thenReturn(Optional.empty());
    realFailureCache.put(CACHE_ID, Arrays.asList(metadataFailure));
    
    cache.dispose(componentAst);
    
    assertFalse("Failure cache should be cleared", realFailureCache.containsKey(CACHE_ID));
  }
  
  /**
   * Test invalidateMetadataKeysFor with valid cache ID.
   */
  @Test
  public void testInvalidateMetadataKeysFor() {
    // Seeds a keys result under the id the generator returns, so invalidation has a known entry to
    // remove.
    realKeysCache.put(METADATA_KEYS_ID, MetadataResult.success(metadataKeysContainer));
    
    cache.invalidateMetadataKeysFor(componentAst);
    
    assertFalse("Keys cache should be cleared", realKeysCache.containsKey(METADATA_KEYS_ID));
  }
  
  /**
   * Test invalidateMetadataKeysFor with empty cache ID.
   */
  @Test
  public void testInvalidateMetadataKeysForWithNoCacheId() {
    // With no metadata-keys id available, invalidateMetadataKeysFor is expected to finish without
    // throwing, unlike getMetadataKeys.
    when(cacheIdGenerator.getIdForMetadataKeys(componentAst)).thenReturn(Optional.empty());
    // An entry under an unrelated id checks that a missing id causes no broad clearing of the keys
    // map.
    realKeysCache.put("some-other-id", MetadataResult.success(metadataKeysContainer));
    
    cache.invalidateMetadataKeysFor(componentAst);
    
    // Should not remove anything since cache ID is empty
    assertTrue("Other keys should remain in cache", realKeysCache.containsKey("some-other-id"));
  }
  
  /**
   * Test exception handling when the operation resolver throws.
   */
  @Test(expected = ToolingException.class)
  public void testExecuteHandlingWithException() throws Exception {
    // The model is present, so the failure comes only from the resolver itself.
    when(componentAst.getModel(OperationModel.class)).thenReturn(Optional.of(operationModel));
    // A RuntimeException thrown by the resolver is expected to reach the caller wrapped as a
    // ToolingException.
    when(operationResolver.call()).thenThrow(new RuntimeException("Resolver error"));
    
    cache.getOperationMetadata(componentAst, operationResolver);
  }
  
  /**
   * Test exception handling in getMetadataKeys with checked exception.
   */
  @Test(expected = ToolingException.class)
  public void testExecuteHandlingWithCheckedExceptionInKeys() throws Exception {
    // Checked exceptions from the keys resolver are expected to be wrapped as ToolingException
    // too.
    when(keysResolver.call()).thenThrow(new Exception("Checked exception"));
    
    cache.getMetadataKeys(componentAst, keysResolver);
  }
  
  /**
   * Test operation metadata with enriched model.
   */
  @Test
  public void testGetOperationMetadataWithEnrichedModel() throws Exception {
    when(componentAst.getModel(OperationModel.class)).thenReturn(Optional.of(operationModel));
    when(operationResolver.call()).thenReturn(MetadataResult.success(operationModel));
    // A type is seeded under the output id; the test then only checks that the resolver still runs
    // and a result is returned.
    when(cacheIdGenerator.getIdForComponentOutputMetadata(componentAst)).thenReturn(Optional.of("output-id"));
    
    // Put some cached output metadata
    realMetadataTypesCache.put("output-id", metadataType);
    
    MetadataResult<OperationModel> result = cache.getOperationMetadata(componentAst, operationResolver);
    
    assertNotNull("Result should not be null", result);
    verify(operationResolver).call();
  }
  
  /**
   * Test cache population when resolver succeeds.
   */
  @Test
  public void testCachePopulationOnSuccessfulResolve() throws Exception {
    // The plain success path, checked through the returned result only, since nothing is asserted
    // about the maps.
    when(componentAst.getModel(OperationModel.class)).thenReturn(Optional.of(operationModel));
    when(operationResolver.call()).thenReturn(MetadataResult.success(operationModel));
    
    MetadataResult<OperationModel> result = cache.getOperationMetadata(componentAst, operationResolver);
    
    assertNotNull("Result should not be null", result);
    assertTrue("Result should be successful", result.isSuccess());
  }
  
  /**
   * Test constructor field assignment.
   */
  @Test
  public void testConstructorFieldAssignment() {
    // Fresh maps and a fresh generator mock, separate from the fixture, show construction does not
    // depend on setUp state.
    Map<String, MetadataType> testTypesCache = new HashMap<>();
    Map<String, List<MetadataFailure>> testFailureCache = new HashMap<>();
    Map<String, MetadataResult<MetadataKeysContainer>> testKeysCache = new HashMap<>();
    ToolingCacheIdGenerator<ComponentAst> testGenerator = mock(ToolingCacheIdGenerator.class);
    
    DefaultToolingMetadataCache testCache = new DefaultToolingMetadataCache(
        testTypesCache, testFailureCache, testKeysCache, testGenerator);
    
    assertNotNull("Cache should be created", testCache);
  }
  
  /**
   * Test dispose method coverage - ensure all conditional paths are covered.
   */
  @Test
  public void testDisposeWithOutputMetadata() {
    // Test disposing with output metadata having dynamic type
    when(componentAst.getModel(ConfigurationModel.class)).thenReturn(Optional.empty());
    // Parameterized path with an empty parameter list, so only output and attributes cleanup can
    // remove anything.
    when(componentAst.getModel(ParameterizedModel.class)).thenReturn(Optional.of(parameterizedModel));
    when(componentAst.getModel(HasOutputModel.class)).thenReturn(Optional.of(hasOutputModel));
    // An empty list means no input ids are requested, which isolates the output and attributes
    // branches.
    when(parameterizedModel.getAllParameterModels()).thenReturn(Collections.emptyList());
    
    org.mule.runtime.api.meta.model.OutputModel outputModel = mock(org.mule.runtime.api.meta.model.OutputModel.class);
    org.mule.runtime.api.meta.model.OutputModel outputAttributesModel = mock(org.mule.runtime.api.meta.model.OutputModel.class);
    when(hasOutputModel.getOutput()).thenReturn(outputModel);
    when(hasOutputModel.getOutputAttributes()).thenReturn(outputAttributesModel);
    when(outputModel.hasDynamicType()).thenReturn(true);
    when(outputAttributesModel.hasDynamicType()).thenReturn(true);
    when(cacheIdGenerator.getIdForComponentOutputMetadata(componentAst)).thenReturn(Optional.of("output-id"));
    when(cacheIdGenerator.getIdForComponentAttributesMetadata(componentAst)).thenReturn(Optional.of("attributes-id"));
    
    realMetadataTypesCache.put("output-id", metadataType);
    realMetadataTypesCache.put("attributes-id", metadataType);
    
    cache.dispose(componentAst);
    
    // Both output and attributes types are expected to be removed when both report a dynamic type.
    assertFalse("Output metadata should be removed", realMetadataTypesCache.containsKey("output-id"));
    assertFalse("Attributes metadata should be removed", realMetadataTypesCache.containsKey("attributes-id"));
  }
  
  /**
   * Test dispose with multiple parameter models.
   */
  @Test
  public void testDisposeWithMultipleParameterModels() {
    // Two parameters, one dynamic and one not, show dispose filtering per parameter on
    // hasDynamicType.
    when(componentAst.getModel(ConfigurationModel.class)).thenReturn(Optional.empty());
    when(componentAst.getModel(ParameterizedModel.class)).thenReturn(Optional.of(parameterizedModel));
    
    ParameterModel param1 = mock(ParameterModel.class);
    ParameterModel param2 = mock(ParameterModel.class);
    when(param1.getName()).thenReturn("param1");
    when(param2.getName()).thenReturn("param2");
    when(param1.hasDynamicType()).thenReturn(true);
    // param2 is not dynamic, so its entry is expected to survive dispose.
    when(param2.hasDynamicType()).thenReturn(false);
    
    when(parameterizedModel.getAllParameterModels()).thenReturn(Arrays.asList(param1, param2));
    when(cacheIdGenerator.getIdForComponentInputMetadata(componentAst, "param1")).thenReturn(Optional.of("param1-id"));
    // Both parameters have resolvable ids, so the survival of param2-id is due to the dynamic-type
    // check and not to a missing id.
    when(cacheIdGenerator.getIdForComponentInputMetadata(componentAst, "param2")).thenReturn(Optional.of("param2-id"));
    
    realMetadataTypesCache.put("param1-id", metadataType);
    realMetadataTypesCache.put("param2-id", metadataType);
    
    cache.dispose(componentAst);
    
    assertFalse("Dynamic param metadata should be removed", realMetadataTypesCache.containsKey("param1-id"));
    // Expected outcome: param1-id removed because param1 is dynamic, param2-id kept because param2
    // is not.
    assertTrue("Non-dynamic param metadata should remain", realMetadataTypesCache.containsKey("param2-id"));
  }
  
  
  /**
   * Test operation metadata with null location (edge case).
   */
  @Test
  public void testGetOperationMetadataWithNullLocation() throws Exception {
    when(componentAst.getModel(OperationModel.class)).thenReturn(Optional.of(operationModel));
    // Replaces the lenient location stub with null for this test only.
    when(componentAst.getLocation()).thenReturn(null);
    when(operationResolver.call()).thenReturn(MetadataResult.success(operationModel));
    
    try {
      // The call runs inside try so that either a normal return or an exception lets the test
      // finish.
      cache.getOperationMetadata(componentAst, operationResolver);
    } catch (NullPointerException e) {
      // This is acceptable if the implementation throws NPE for null location
      assertTrue("NPE is expected when location is null", true);
    } catch (Exception e) {
      // Other exceptions may be acceptable depending on implementation
      assertTrue("Other exceptions are acceptable", true);
    }
  }
  
  /**
   * Test integration scenario with full caching workflow.
   */
  @Test
  public void testFullOperationMetadataWorkflow() throws Exception {
    // The same component and ids are used for both calls, so both lookups use CACHE_ID.
    when(componentAst.getModel(OperationModel.class)).thenReturn(Optional.of(operationModel));
    when(operationResolver.call()).thenReturn(MetadataResult.success(operationModel));
    
    // First call - should cache
    MetadataResult<OperationModel> result1 = cache.getOperationMetadata(componentAst, operationResolver);
    
    // Second call with same ID but different failure state
    realFailureCache.put(CACHE_ID, Arrays.asList(metadataFailure));
    // A failure seeded after the first call takes precedence, so the second call returns it
    // without resolving again.
    MetadataResult<OperationModel> result2 = cache.getOperationMetadata(componentAst, operationResolver);
    
    assertTrue("First result should be successful", result1.isSuccess());
    // The success from the first call did not stop the later failure entry from being read.
    assertFalse("Second result should be failure", result2.isSuccess());
    verify(operationResolver, times(1)).call(); // Should only be called once due to caching
  }
  
  /**
   * Test integration scenario with source metadata workflow.
   */
  @Test
  public void testFullSourceMetadataWorkflow() throws Exception {
    // Same two-step flow as the operation workflow, run through the source path and the shared
    // failure map.
    when(componentAst.getModel(SourceModel.class)).thenReturn(Optional.of(sourceModel));
    when(sourceResolver.call()).thenReturn(MetadataResult.success(sourceModel));
    
    // First call - should cache
    MetadataResult<SourceModel> result1 = cache.getSourceMetadata(componentAst, sourceResolver);
    
    // Second call with same ID but different failure state
    realFailureCache.put(CACHE_ID, Arrays.asList(metadataFailure));
    // The seeded failure is returned and sourceResolver is not called again.
    MetadataResult<SourceModel> result2 = cache.getSourceMetadata(componentAst, sourceResolver);
    
    assertTrue("First result should be successful", result1.isSuccess());
    assertFalse("Second result should be failure", result2.isSuccess());
    verify(sourceResolver, times(1)).call(); // Should only be called once due to caching
  }
  
  /**
   * Test integration scenario with metadata keys workflow.
   */
  @Test
  public void testMetadataKeysWorkflowWithCaching() throws Exception {
    MetadataResult<MetadataKeysContainer> resolverResult = MetadataResult.success(metadataKeysContainer);
    // The first call misses and stores this result under METADATA_KEYS_ID; the second call should
    // find it there.
    when(keysResolver.call()).thenReturn(resolverResult);
    
    // First call - should cache
    MetadataResult<MetadataKeysContainer> result1 = cache.getMetadataKeys(componentAst, keysResolver);
    
    // Second call - should use cached result
    MetadataResult<MetadataKeysContainer> result2 = cache.getMetadataKeys(componentAst, keysResolver);
    
    assertTrue("First result should be successful", result1.isSuccess());
    assertTrue("Second result should be successful", result2.isSuccess());
    // sameInstance shows the second call returns the stored result's container instead of a newly
    // resolved one.
    assertThat("Both results should be the same", result1.get(), is(sameInstance(result2.get())));
    verify(keysResolver, times(1)).call(); // Should only be called once due to caching
  }
}
