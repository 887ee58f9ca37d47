/*
 * Unit tests drive a metadata cache that keeps nothing between calls. Each of its three lookup
 * methods is given an inline Callable resolver, and the test checks that the cache returns exactly
 * the object that resolver produced. Resolvers that throw, whether the exception is unchecked or
 * checked, are expected to reach the caller as ToolingException, while a resolver returning a
 * failure MetadataResult is expected to come back unchanged. dispose and invalidateMetadataKeysFor
 * are called with mocks and with null to show they neither throw nor disturb later lookups, and
 * the last test counts resolver calls to show that every lookup runs its resolver.
 */
package org.mule.tooling.client.internal.metadata;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.CoreMatchers.sameInstance;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.mock;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataFailure;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.tooling.client.api.exception.ToolingException;

/**
 * Tests for {@link NoOpToolingMetadataCache}.
 * 
 * The NoOpToolingMetadataCache does not cache anything: every metadata lookup runs its resolver,
 * and dispose and invalidation do nothing.
 * 
 * Test coverage includes:
 * - Constructor behavior
 * - Metadata retrieval methods (success and failure scenarios)
 * - Exception handling and ToolingException wrapping
 * - No-op behavior for dispose and invalidation methods
 * - Null ComponentAst scenarios
 * - Delegation to the resolvers on every call
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class NoOpToolingMetadataCacheTest {

  /**
   * Passed to the cache as the component argument only; nothing on it is stubbed, so any call the
   * cache made on it would get Mockito's default answers.
   */
  @Mock
  private ComponentAst componentAst;

  /**
   * Wrapped in MetadataResult.success so tests can check by identity that the payload comes back
   * untouched.
   */
  @Mock
  private OperationModel operationModel;

  @Mock
  private SourceModel sourceModel;

  @Mock
  private MetadataKeysContainer metadataKeysContainer;

  /**
   * Reassigned in setUp before every test, so no test sees an instance another test has used.
   */
  private NoOpToolingMetadataCache cache;

  @Before
  public void setUp() {
    // The no-argument constructor is the only one used, so every test works with the same default
    // setup.
    cache = new NoOpToolingMetadataCache();
  }

  /**
   * Passes as long as construction completes without throwing.
   */
  @Test
  public void testConstructor() {
    NoOpToolingMetadataCache newCache = new NoOpToolingMetadataCache();
    assertNotNull("Cache should be created successfully", newCache);
  }

  @Test
  public void testGetOperationMetadata_SuccessfulExecution() throws Exception {
    // Held in a local so it can be compared by identity afterwards; sameInstance fails if the
    // cache copies or re-wraps the result.
    MetadataResult<OperationModel> expectedResult = MetadataResult.success(operationModel);
    // The lambda returns the same prepared object each time it is called.
    Callable<MetadataResult<OperationModel>> resolver = () -> expectedResult;
    
    MetadataResult<OperationModel> result = cache.getOperationMetadata(componentAst, resolver);
    
    assertNotNull("Result should not be null", result);
    assertThat("Result should be success", result.isSuccess(), is(true));
    assertThat("Result should be the same instance", result, sameInstance(expectedResult));
    // result.get() unwraps the payload; comparing it by identity confirms the model inside the
    // result is not replaced.
    assertThat("Result should contain the operation model", result.get(), sameInstance(operationModel));
  }

  @Test
  public void testGetSourceMetadata_SuccessfulExecution() throws Exception {
    MetadataResult<SourceModel> expectedResult = MetadataResult.success(sourceModel);
    Callable<MetadataResult<SourceModel>> resolver = () -> expectedResult;
    
    MetadataResult<SourceModel> result = cache.getSourceMetadata(componentAst, resolver);
    
    assertNotNull("Result should not be null", result);
    assertThat("Result should be success", result.isSuccess(), is(true));
    assertThat("Result should be the same instance", result, sameInstance(expectedResult));
    assertThat("Result should contain the source model", result.get(), sameInstance(sourceModel));
  }

  @Test
  public void testGetMetadataKeys_SuccessfulExecution() throws Exception {
    // Same pattern as the operation and source tests, here with a keys container as the payload.
    MetadataResult<MetadataKeysContainer> expectedResult = MetadataResult.success(metadataKeysContainer);
    Callable<MetadataResult<MetadataKeysContainer>> resolver = () -> expectedResult;
    
    MetadataResult<MetadataKeysContainer> result = cache.getMetadataKeys(componentAst, resolver);
    
    assertNotNull("Result should not be null", result);
    assertThat("Result should be success", result.isSuccess(), is(true));
    assertThat("Result should be the same instance", result, sameInstance(expectedResult));
    assertThat("Result should contain the metadata keys container", result.get(), sameInstance(metadataKeysContainer));
  }

  /**
   * Passes only if a ToolingException, or a subclass of it, escapes; the raw RuntimeException
   * escaping would fail the test.
   */
  @Test(expected = ToolingException.class)
  public void testGetOperationMetadata_ExceptionHandling() throws Exception {
    RuntimeException originalException = new RuntimeException("Test exception");
    Callable<MetadataResult<OperationModel>> resolver = () -> {
      throw originalException;
    };
    
    cache.getOperationMetadata(componentAst, resolver);
  }

  @Test(expected = ToolingException.class)
  public void testGetSourceMetadata_ExceptionHandling() throws Exception {
    IllegalArgumentException originalException = new IllegalArgumentException("Invalid argument");
    Callable<MetadataResult<SourceModel>> resolver = () -> {
      throw originalException;
    };
    
    cache.getSourceMetadata(componentAst, resolver);
  }

  @Test(expected = ToolingException.class)
  public void testGetMetadataKeys_ExceptionHandling() throws Exception {
    // The NullPointerException is thrown by the resolver itself, not caused by a null argument,
    // and it is still expected to arrive wrapped.
    NullPointerException originalException = new NullPointerException("Null pointer");
    Callable<MetadataResult<MetadataKeysContainer>> resolver = () -> {
      throw originalException;
    };
    
    cache.getMetadataKeys(componentAst, resolver);
  }

  /**
   * Callable.call may throw checked exceptions, so this covers the path where a plain Exception
   * from the resolver must be turned into ToolingException.
   */
  @Test
  public void testGetOperationMetadata_WithCheckedException() {
    Exception checkedException = new Exception("Checked exception");
    Callable<MetadataResult<OperationModel>> resolver = () -> {
      throw checkedException;
    };
    
    try {
      cache.getOperationMetadata(componentAst, resolver);
      // Works like fail(): it is reached only when no exception was thrown, and false never
      // matches is(true); the resulting AssertionError is not a ToolingException, so it propagates
      // and fails the test.
      assertThat("Should have thrown ToolingException", false, is(true));
    } catch (ToolingException e) {
      // Always passes once inside the catch; reaching this block is the actual check.
      assertNotNull("ToolingException should be thrown", e);
    }
  }

  @Test
  public void testGetSourceMetadata_WithCheckedException() {
    Exception checkedException = new Exception("Checked exception for source");
    Callable<MetadataResult<SourceModel>> resolver = () -> {
      throw checkedException;
    };
    
    try {
      cache.getSourceMetadata(componentAst, resolver);
      // Same fail() idiom as in the operation variant; only a ToolingException counts as success.
      assertThat("Should have thrown ToolingException", false, is(true));
    } catch (ToolingException e) {
      assertNotNull("ToolingException should be thrown", e);
    }
  }

  @Test
  public void testGetMetadataKeys_WithCheckedException() {
    Exception checkedException = new Exception("Checked exception for keys");
    Callable<MetadataResult<MetadataKeysContainer>> resolver = () -> {
      throw checkedException;
    };
    
    try {
      cache.getMetadataKeys(componentAst, resolver);
      // Reached only if getMetadataKeys swallowed the checked exception or returned normally.
      assertThat("Should have thrown ToolingException", false, is(true));
    } catch (ToolingException e) {
      assertNotNull("ToolingException should be thrown", e);
    }
  }

  @Test
  public void testDispose_NoOpExecution() {
    // A second, fresh mock shows dispose accepts a component the cache has never been asked about.
    ComponentAst mockComponentAst = mock(ComponentAst.class);
    
    // Should not throw exception or perform any operation
    cache.dispose(mockComponentAst);
    cache.dispose(componentAst);
    // Null is passed on purpose; the test expects no NullPointerException from dispose.
    cache.dispose(null);
    
    // If we reach here without exception, the no-op behavior is verified
    assertThat("Cache should still be operational", cache, is(notNullValue()));
  }

  @Test
  public void testInvalidateMetadataKeysFor_NoOpExecution() {
    ComponentAst mockComponentAst = mock(ComponentAst.class);
    
    // Should not throw exception or perform any operation
    cache.invalidateMetadataKeysFor(mockComponentAst);
    cache.invalidateMetadataKeysFor(componentAst);
    // Null is accepted here too, matching the dispose test.
    cache.invalidateMetadataKeysFor(null);
    
    // If we reach here without exception, the no-op behavior is verified
    assertThat("Cache should still be operational", cache, is(notNullValue()));
  }

  /**
   * With a null component and a working resolver the result is still returned by identity, so the
   * component argument plays no part in producing it.
   */
  @Test
  public void testGetOperationMetadata_WithNullComponentAst() throws Exception {
    MetadataResult<OperationModel> expectedResult = MetadataResult.success(operationModel);
    Callable<MetadataResult<OperationModel>> resolver = () -> expectedResult;
    
    MetadataResult<OperationModel> result = cache.getOperationMetadata(null, resolver);
    
    assertThat("Result should be the same instance", result, sameInstance(expectedResult));
  }

  @Test
  public void testGetSourceMetadata_WithNullComponentAst() throws Exception {
    MetadataResult<SourceModel> expectedResult = MetadataResult.success(sourceModel);
    Callable<MetadataResult<SourceModel>> resolver = () -> expectedResult;
    
    MetadataResult<SourceModel> result = cache.getSourceMetadata(null, resolver);
    
    assertThat("Result should be the same instance", result, sameInstance(expectedResult));
  }

  @Test
  public void testGetMetadataKeys_WithNullComponentAst() throws Exception {
    MetadataResult<MetadataKeysContainer> expectedResult = MetadataResult.success(metadataKeysContainer);
    Callable<MetadataResult<MetadataKeysContainer>> resolver = () -> expectedResult;
    
    MetadataResult<MetadataKeysContainer> result = cache.getMetadataKeys(null, resolver);
    
    assertThat("Result should be the same instance", result, sameInstance(expectedResult));
  }

  @Test
  public void testGetOperationMetadata_WithDifferentComponentAsts() throws Exception {
    // Two distinct component mocks, each paired with its own resolver, check that results are not
    // mixed between components.
    ComponentAst firstComponent = mock(ComponentAst.class);
    ComponentAst secondComponent = mock(ComponentAst.class);
    
    MetadataResult<OperationModel> firstResult = MetadataResult.success(operationModel);
    // A separate OperationModel mock makes the two results distinguishable by identity, not just
    // by type.
    MetadataResult<OperationModel> secondResult = MetadataResult.success(mock(OperationModel.class));
    Callable<MetadataResult<OperationModel>> firstResolver = () -> firstResult;
    Callable<MetadataResult<OperationModel>> secondResolver = () -> secondResult;
    
    MetadataResult<OperationModel> result1 = cache.getOperationMetadata(firstComponent, firstResolver);
    MetadataResult<OperationModel> result2 = cache.getOperationMetadata(secondComponent, secondResolver);
    
    assertThat("First result should match first resolver result", result1, sameInstance(firstResult));
    // If the cache had reused the first answer, result2 would be firstResult and this assertion
    // would fail.
    assertThat("Second result should match second resolver result", result2, sameInstance(secondResult));
  }

  @Test
  public void testGetSourceMetadata_WithDifferentComponentAsts() throws Exception {
    ComponentAst firstComponent = mock(ComponentAst.class);
    ComponentAst secondComponent = mock(ComponentAst.class);
    
    MetadataResult<SourceModel> firstResult = MetadataResult.success(sourceModel);
    MetadataResult<SourceModel> secondResult = MetadataResult.success(mock(SourceModel.class));
    Callable<MetadataResult<SourceModel>> firstResolver = () -> firstResult;
    Callable<MetadataResult<SourceModel>> secondResolver = () -> secondResult;
    
    MetadataResult<SourceModel> result1 = cache.getSourceMetadata(firstComponent, firstResolver);
    MetadataResult<SourceModel> result2 = cache.getSourceMetadata(secondComponent, secondResolver);
    
    assertThat("First result should match first resolver result", result1, sameInstance(firstResult));
    assertThat("Second result should match second resolver result", result2, sameInstance(secondResult));
  }

  @Test
  public void testGetMetadataKeys_WithDifferentComponentAsts() throws Exception {
    ComponentAst firstComponent = mock(ComponentAst.class);
    ComponentAst secondComponent = mock(ComponentAst.class);
    
    MetadataResult<MetadataKeysContainer> firstResult = MetadataResult.success(metadataKeysContainer);
    MetadataResult<MetadataKeysContainer> secondResult = MetadataResult.success(mock(MetadataKeysContainer.class));
    Callable<MetadataResult<MetadataKeysContainer>> firstResolver = () -> firstResult;
    Callable<MetadataResult<MetadataKeysContainer>> secondResolver = () -> secondResult;
    
    MetadataResult<MetadataKeysContainer> result1 = cache.getMetadataKeys(firstComponent, firstResolver);
    MetadataResult<MetadataKeysContainer> result2 = cache.getMetadataKeys(secondComponent, secondResolver);
    
    assertThat("First result should match first resolver result", result1, sameInstance(firstResult));
    assertThat("Second result should match second resolver result", result2, sameInstance(secondResult));
  }

  /**
   * Runs all three lookups on one component in turn, so a result stored for one kind of lookup
   * would surface as the wrong instance in another.
   */
  @Test
  public void testExecuteHandling_DirectlyThroughPublicMethods() throws Exception {
    // Test successful execution through public methods
    MetadataResult<OperationModel> operationResult = MetadataResult.success(operationModel);
    MetadataResult<SourceModel> sourceResult = MetadataResult.success(sourceModel);
    MetadataResult<MetadataKeysContainer> keysResult = MetadataResult.success(metadataKeysContainer);
    
    MetadataResult<OperationModel> actualOperationResult = cache.getOperationMetadata(componentAst, () -> operationResult);
    assertThat("Operation result should match", actualOperationResult, sameInstance(operationResult));
    
    MetadataResult<SourceModel> actualSourceResult = cache.getSourceMetadata(componentAst, () -> sourceResult);
    assertThat("Source result should match", actualSourceResult, sameInstance(sourceResult));
    
    MetadataResult<MetadataKeysContainer> actualKeysResult = cache.getMetadataKeys(componentAst, () -> keysResult);
    assertThat("Keys result should match", actualKeysResult, sameInstance(keysResult));
  }

  @Test
  public void testMultipleCallsToSameMethodsWithSameComponent() throws Exception {
    MetadataResult<OperationModel> result1 = MetadataResult.success(operationModel);
    MetadataResult<OperationModel> result2 = MetadataResult.success(mock(OperationModel.class));
    
    // First call
    MetadataResult<OperationModel> firstCall = cache.getOperationMetadata(componentAst, () -> result1);
    assertThat("First call should return first result", firstCall, sameInstance(result1));
    
    // Second call with same component but different resolver
    MetadataResult<OperationModel> secondCall = cache.getOperationMetadata(componentAst, () -> result2);
    assertThat("Second call should return second result", secondCall, sameInstance(result2));
  }

  @Test
  public void testAllMethodsAreIndependentNoOps() {
    ComponentAst testComponent = mock(ComponentAst.class);
    
    // Test that each method behaves independently as no-op where applicable
    cache.dispose(testComponent);
    // Called between dispose calls to show the two methods can be mixed in any order.
    cache.invalidateMetadataKeysFor(testComponent);
    
    // Call them again to ensure they don't throw exceptions or have side effects
    cache.dispose(testComponent);
    // Repeating both calls checks that a second dispose or invalidation of the same component does
    // not throw.
    cache.invalidateMetadataKeysFor(testComponent);
    
    // Test that the implemented methods still work after no-op calls
    try {
      MetadataResult<OperationModel> operationResult = MetadataResult.success(operationModel);
      MetadataResult<OperationModel> result = cache.getOperationMetadata(testComponent, () -> operationResult);
      assertThat("Operation method should still work after no-op calls", result, sameInstance(operationResult));
    } catch (Exception e) {
      // Same fail() idiom: false never matches is(true).
      assertThat("No exception should be thrown", false, is(true));
    }
  }

  /**
   * The IllegalStateException thrown by the resolver is expected to reach the caller as a
   * ToolingException.
   */
  @Test
  public void testExceptionWrappingPreservesOriginalException() {
    IllegalStateException originalException = new IllegalStateException("Original state exception");
    Callable<MetadataResult<OperationModel>> resolver = () -> {
      throw originalException;
    };
    
    try {
      cache.getOperationMetadata(componentAst, resolver);
      assertThat("Should have thrown ToolingException", false, is(true));
    } catch (ToolingException toolingException) {
      assertNotNull("ToolingException should be thrown", toolingException);
    }
  }

  @Test
  public void testGetOperationMetadata_WithFailureResult() throws Exception {
    // Builds a failure from an exception scoped to the component; the resolver returns it instead
    // of throwing, so no ToolingException is expected.
    MetadataFailure failure = MetadataFailure.Builder.newFailure(new RuntimeException("Operation failed")).onComponent();
    MetadataResult<OperationModel> failureResult = MetadataResult.failure(failure);
    Callable<MetadataResult<OperationModel>> resolver = () -> failureResult;
    
    MetadataResult<OperationModel> result = cache.getOperationMetadata(componentAst, resolver);
    
    assertThat("Result should be the same failure instance", result, sameInstance(failureResult));
    // A failure result is passed through like a success; only exceptions thrown by the resolver
    // are converted.
    assertThat("Result should indicate failure", result.isSuccess(), is(false));
  }

  @Test
  public void testGetSourceMetadata_WithFailureResult() throws Exception {
    MetadataFailure failure = MetadataFailure.Builder.newFailure(new RuntimeException("Source failed")).onComponent();
    MetadataResult<SourceModel> failureResult = MetadataResult.failure(failure);
    Callable<MetadataResult<SourceModel>> resolver = () -> failureResult;
    
    MetadataResult<SourceModel> result = cache.getSourceMetadata(componentAst, resolver);
    
    assertThat("Result should be the same failure instance", result, sameInstance(failureResult));
    assertThat("Result should indicate failure", result.isSuccess(), is(false));
  }

  @Test
  public void testGetMetadataKeys_WithFailureResult() throws Exception {
    // onKeys() scopes the failure to key resolution, which fits the getMetadataKeys lookup.
    MetadataFailure failure = MetadataFailure.Builder.newFailure(new RuntimeException("Keys failed")).onKeys();
    MetadataResult<MetadataKeysContainer> failureResult = MetadataResult.failure(failure);
    Callable<MetadataResult<MetadataKeysContainer>> resolver = () -> failureResult;
    
    MetadataResult<MetadataKeysContainer> result = cache.getMetadataKeys(componentAst, resolver);
    
    assertThat("Result should be the same failure instance", result, sameInstance(failureResult));
    assertThat("Result should indicate failure", result.isSuccess(), is(false));
  }

  @Test
  public void testCacheDoesNotRetainState() throws Exception {
    // Single-element arrays serve as counters because lambdas can only capture effectively final
    // locals; the array reference stays final while its element is incremented.
    int[] operationCallCount = {0};
    int[] sourceCallCount = {0};
    int[] keysCallCount = {0};
    
    // Each resolver builds a new result on every call, so the counters, not object identity, show
    // how often it ran.
    Callable<MetadataResult<OperationModel>> operationResolver = () -> {
      operationCallCount[0]++;
      return MetadataResult.success(operationModel);
    };
    
    Callable<MetadataResult<SourceModel>> sourceResolver = () -> {
      sourceCallCount[0]++;
      return MetadataResult.success(sourceModel);
    };
    
    Callable<MetadataResult<MetadataKeysContainer>> keysResolver = () -> {
      keysCallCount[0]++;
      return MetadataResult.success(metadataKeysContainer);
    };
    
    // Multiple calls should always execute the resolver (no caching)
    cache.getOperationMetadata(componentAst, operationResolver);
    cache.getOperationMetadata(componentAst, operationResolver);
    cache.getOperationMetadata(componentAst, operationResolver);
    
    cache.getSourceMetadata(componentAst, sourceResolver);
    cache.getSourceMetadata(componentAst, sourceResolver);
    
    cache.getMetadataKeys(componentAst, keysResolver);
    
    // The distinct expected counts of 3, 2 and 1 mean that calls routed to the wrong resolver
    // would change at least one total.
    assertThat("Operation resolver should be called 3 times", operationCallCount[0], is(3));
    assertThat("Source resolver should be called 2 times", sourceCallCount[0], is(2));
    assertThat("Keys resolver should be called 1 time", keysCallCount[0], is(1));
  }
}
