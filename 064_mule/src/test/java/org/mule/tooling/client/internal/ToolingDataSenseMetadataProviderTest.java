/*
 * Unit tests for ToolingDataSenseMetadataProvider, which turns a ComponentAst into metadata calls
 * on a MetadataProvider that it gets from a DataSenseArtifact for the component's location. Each
 * test stubs that delegate to return a mocked result or to throw, then checks what comes back.
 * Keys results are passed through unchanged, operation and source results are unwrapped from their
 * descriptor to the model, and a thrown exception becomes a non-null failure result. The tests
 * also fix state that is shared across calls: after getMetadataKeys has caught an exception, a
 * later keys call yields an equal failure, and operation and source calls fail without reaching
 * the delegate. The long constructor argument is varied across positive, zero and negative values,
 * and in each case calls still reach the delegate.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataFailure;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.tooling.client.api.metadata.MetadataKeysRequest;
import org.mule.tooling.client.internal.datasense.DataSenseArtifact;

/**
 * The Silent runner stops Mockito from failing a test whose stubs go unused, such as the
 * constructor tests, which never touch the location stubs set up in setUp.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class ToolingDataSenseMetadataProviderTest {

  /**
   * Source of the delegate; setUp wires it to return metadataProvider only for the
   * componentLocation mock.
   */
  @Mock
  private DataSenseArtifact dataSenseArtifact;

  /**
   * The delegate; each test stubs one of its three metadata methods to return a mocked result or
   * to throw.
   */
  @Mock
  private MetadataProvider metadataProvider;

  /**
   * Input to every adapter call; its location is the key used to query the artifact.
   */
  @Mock
  private ComponentAst componentAst;

  @Mock
  private ComponentLocation componentLocation;

  /**
   * Returned as-is by the delegate, so assertEquals on this mock checks that the adapter hands
   * back the very same object.
   */
  @Mock
  private MetadataResult<MetadataKeysContainer> metadataKeysResult;

  /**
   * The delegate's wrapped operation result; the adapter has to reach the model through get() and
   * then getModel().
   */
  @Mock
  private MetadataResult<ComponentMetadataDescriptor<OperationModel>> operationMetadataResult;

  @Mock
  private MetadataResult<ComponentMetadataDescriptor<SourceModel>> sourceMetadataResult;

  @Mock
  private ComponentMetadataDescriptor<OperationModel> operationDescriptor;

  @Mock
  private ComponentMetadataDescriptor<SourceModel> sourceDescriptor;

  @Mock
  private OperationModel operationModel;

  @Mock
  private SourceModel sourceModel;

  @Mock
  private MetadataKeysContainer metadataKeysContainer;

  /**
   * Rebuilt in setUp before each test with a value of 1000, so failure state left by one test
   * never carries into the next.
   */
  private ToolingDataSenseMetadataProvider toolingDataSenseMetadataProvider;

  @Before
  public void setUp() {
    // Fills the @Mock fields before the stubs below are attached to them.
    MockitoAnnotations.initMocks(this);
    toolingDataSenseMetadataProvider = new ToolingDataSenseMetadataProvider(dataSenseArtifact, 1000L);

    // The chain the tests depend on is componentAst to componentLocation to metadataProvider;
    // looked up with any other location object, getMetadataProvider returns null, which is
    // Mockito's default.
    when(componentAst.getLocation()).thenReturn(componentLocation);
    // Gives the location a non-null string form for any code path that reads it.
    when(componentLocation.getLocation()).thenReturn("test/location");
    when(dataSenseArtifact.getMetadataProvider(componentLocation)).thenReturn(metadataProvider);
  }

  /**
   * Checks only that construction succeeds with a positive second argument.
   */
  @Test
  public void testConstructorWithValidParameters() {
    ToolingDataSenseMetadataProvider provider = new ToolingDataSenseMetadataProvider(dataSenseArtifact, 5000L);
    assertNotNull("Provider should not be null", provider);
  }

  @Test
  public void testConstructorWithZeroTimeout() {
    ToolingDataSenseMetadataProvider provider = new ToolingDataSenseMetadataProvider(dataSenseArtifact, 0L);
    assertNotNull("Provider should not be null", provider);
  }

  /**
   * A negative second argument is accepted by the constructor without throwing.
   */
  @Test
  public void testConstructorWithNegativeTimeout() {
    ToolingDataSenseMetadataProvider provider = new ToolingDataSenseMetadataProvider(dataSenseArtifact, -100L);
    assertNotNull("Provider should not be null", provider);
  }

  /**
   * Success path: the delegate's result object must come back unchanged, and verify with its
   * default count requires exactly one delegate call.
   */
  @Test
  public void testGetMetadataKeys_Success() {
    when(metadataKeysResult.isSuccess()).thenReturn(true);
    when(metadataProvider.getMetadataKeys(any(MetadataKeysRequest.class))).thenReturn(metadataKeysResult);

    MetadataResult<MetadataKeysContainer> result = toolingDataSenseMetadataProvider.getMetadataKeys(componentAst);

    assertEquals("Should return metadata keys result", metadataKeysResult, result);
    verify(metadataProvider).getMetadataKeys(any(MetadataKeysRequest.class));
  }

  /**
   * With 2000 the keys call still reaches the delegate once; isSuccess is left unstubbed and so
   * reports false, which shows the adapter returns the delegate's keys result even when that
   * result is not a success.
   */
  @Test
  public void testGetMetadataKeys_WithTimeout() {
    ToolingDataSenseMetadataProvider providerWithTimeout =
        new ToolingDataSenseMetadataProvider(dataSenseArtifact, 2000L);
    when(metadataProvider.getMetadataKeys(any(MetadataKeysRequest.class))).thenReturn(metadataKeysResult);

    MetadataResult<MetadataKeysContainer> result = providerWithTimeout.getMetadataKeys(componentAst);

    assertEquals("Should return metadata keys result", metadataKeysResult, result);
    verify(metadataProvider).getMetadataKeys(any(MetadataKeysRequest.class));
  }

  /**
   * A zero value still lets the keys call through to the delegate.
   */
  @Test
  public void testGetMetadataKeys_WithZeroTimeout() {
    ToolingDataSenseMetadataProvider providerWithZeroTimeout =
        new ToolingDataSenseMetadataProvider(dataSenseArtifact, 0L);
    when(metadataProvider.getMetadataKeys(any(MetadataKeysRequest.class))).thenReturn(metadataKeysResult);

    MetadataResult<MetadataKeysContainer> result = providerWithZeroTimeout.getMetadataKeys(componentAst);

    assertEquals("Should return metadata keys result", metadataKeysResult, result);
    verify(metadataProvider).getMetadataKeys(any(MetadataKeysRequest.class));
  }

  /**
   * A thrown exception must not escape: the adapter calls the delegate once and returns its own
   * non-null failure result instead.
   */
  @Test
  public void testGetMetadataKeys_Exception() {
    RuntimeException exception = new RuntimeException("Metadata fetch failed");
    when(metadataProvider.getMetadataKeys(any(MetadataKeysRequest.class))).thenThrow(exception);

    MetadataResult<MetadataKeysContainer> result = toolingDataSenseMetadataProvider.getMetadataKeys(componentAst);

    assertNotNull("Result should not be null", result);
    assertFalse("Result should indicate failure", result.isSuccess());
    verify(metadataProvider).getMetadataKeys(any(MetadataKeysRequest.class));
  }

  /**
   * Two failing keys calls in a row on the same adapter instance.
   */
  @Test
  public void testGetMetadataKeys_AfterFailure() {

    RuntimeException exception = new RuntimeException("First failure");
    when(metadataProvider.getMetadataKeys(any(MetadataKeysRequest.class))).thenThrow(exception);

    MetadataResult<MetadataKeysContainer> firstResult = toolingDataSenseMetadataProvider.getMetadataKeys(componentAst);

    // The delegate is still stubbed to throw here, so this second call meets the same exception
    // again.
    MetadataResult<MetadataKeysContainer> secondResult =
        toolingDataSenseMetadataProvider.getMetadataKeys(componentAst);

    assertNotNull("First result should not be null", firstResult);
    assertFalse("First result should indicate failure", firstResult.isSuccess());
    assertNotNull("Second result should not be null", secondResult);
    assertFalse("Second result should indicate failure", secondResult.isSuccess());
    // The second failure must equal the first, so the failure result is either reused or rebuilt
    // to compare equal.
    assertEquals("Both results should be the same failure", firstResult, secondResult);
  }

  /**
   * Operation success: the adapter unwraps the descriptor, so result.get() must be the same
   * operationModel mock that getModel returns.
   */
  @Test
  public void testGetOperationMetadata_Success() {
    when(operationMetadataResult.isSuccess()).thenReturn(true);
    // Reached through get() and then getModel() to build the adapter's own OperationModel result.
    when(operationMetadataResult.get()).thenReturn(operationDescriptor);
    when(operationDescriptor.getModel()).thenReturn(operationModel);
    when(metadataProvider.getOperationMetadata(any(MetadataProvider.MetadataRequest.class)))
        .thenReturn(operationMetadataResult);

    MetadataResult<OperationModel> result = toolingDataSenseMetadataProvider.getOperationMetadata(componentAst);

    assertNotNull("Result should not be null", result);
    assertTrue("Result should indicate success", result.isSuccess());
    assertEquals("Should return operation model", operationModel, result.get());
    verify(metadataProvider).getOperationMetadata(any(MetadataProvider.MetadataRequest.class));
  }

  /**
   * Here the delegate reports a failure instead of throwing; the adapter must turn that into a
   * failed OperationModel result.
   */
  @Test
  public void testGetOperationMetadata_FailureResult() {
    when(operationMetadataResult.isSuccess()).thenReturn(false);
    // Supplies a one-element failure list for the failure branch to read.
    when(operationMetadataResult.getFailures())
        .thenReturn(Collections.singletonList(mock(MetadataFailure.class)));
    when(metadataProvider.getOperationMetadata(any(MetadataProvider.MetadataRequest.class)))
        .thenReturn(operationMetadataResult);

    MetadataResult<OperationModel> result = toolingDataSenseMetadataProvider.getOperationMetadata(componentAst);

    assertNotNull("Result should not be null", result);
    assertFalse("Result should indicate failure", result.isSuccess());
    verify(metadataProvider).getOperationMetadata(any(MetadataProvider.MetadataRequest.class));
  }

  /**
   * An exception from the operation delegate is caught and turned into a non-null failure, after
   * exactly one delegate call.
   */
  @Test
  public void testGetOperationMetadata_Exception() {
    RuntimeException exception = new RuntimeException("Operation metadata failed");
    when(metadataProvider.getOperationMetadata(any(MetadataProvider.MetadataRequest.class))).thenThrow(exception);

    MetadataResult<OperationModel> result = toolingDataSenseMetadataProvider.getOperationMetadata(componentAst);

    assertNotNull("Result should not be null", result);
    assertFalse("Result should indicate failure", result.isSuccess());
    verify(metadataProvider).getOperationMetadata(any(MetadataProvider.MetadataRequest.class));
  }

  /**
   * Failure state is shared across methods: a failed keys call blocks the later operation call.
   */
  @Test
  public void testGetOperationMetadata_AfterFailure() {
    RuntimeException exception = new RuntimeException("First failure");
    // Only getMetadataKeys is stubbed to throw; getOperationMetadata stays unstubbed, so any call
    // to it would show up in the never() check below.
    when(metadataProvider.getMetadataKeys(any(MetadataKeysRequest.class))).thenThrow(exception);

    toolingDataSenseMetadataProvider.getMetadataKeys(componentAst);

    MetadataResult<OperationModel> result = toolingDataSenseMetadataProvider.getOperationMetadata(componentAst);

    assertNotNull("Result should not be null", result);
    assertFalse("Result should indicate failure", result.isSuccess());
    // never() shows the operation call fails before the delegate is consulted at all.
    verify(metadataProvider, never()).getOperationMetadata(any(MetadataProvider.MetadataRequest.class));
  }

  /**
   * With 3000 the operation call still reaches the delegate once and succeeds.
   */
  @Test
  public void testGetOperationMetadata_WithTimeout() {
    ToolingDataSenseMetadataProvider providerWithTimeout =
        new ToolingDataSenseMetadataProvider(dataSenseArtifact, 3000L);
    when(operationMetadataResult.isSuccess()).thenReturn(true);
    when(operationMetadataResult.get()).thenReturn(operationDescriptor);
    when(operationDescriptor.getModel()).thenReturn(operationModel);
    when(metadataProvider.getOperationMetadata(any(MetadataProvider.MetadataRequest.class)))
        .thenReturn(operationMetadataResult);

    MetadataResult<OperationModel> result = providerWithTimeout.getOperationMetadata(componentAst);

    assertNotNull("Result should not be null", result);
    assertTrue("Result should indicate success", result.isSuccess());
    verify(metadataProvider).getOperationMetadata(any(MetadataProvider.MetadataRequest.class));
  }

  /**
   * Source success mirrors the operation case: the result must carry the sourceModel mock that the
   * descriptor returns.
   */
  @Test
  public void testGetSourceMetadata_Success() {
    when(sourceMetadataResult.isSuccess()).thenReturn(true);
    when(sourceMetadataResult.get()).thenReturn(sourceDescriptor);
    when(sourceDescriptor.getModel()).thenReturn(sourceModel);
    when(metadataProvider.getSourceMetadata(any(MetadataProvider.MetadataRequest.class)))
        .thenReturn(sourceMetadataResult);

    MetadataResult<SourceModel> result = toolingDataSenseMetadataProvider.getSourceMetadata(componentAst);

    assertNotNull("Result should not be null", result);
    assertTrue("Result should indicate success", result.isSuccess());
    assertEquals("Should return source model", sourceModel, result.get());
    verify(metadataProvider).getSourceMetadata(any(MetadataProvider.MetadataRequest.class));
  }

  @Test
  public void testGetSourceMetadata_FailureResult() {
    // The delegate reports failure with a one-element failure list; the adapter must return a
    // failed SourceModel result.
    when(sourceMetadataResult.isSuccess()).thenReturn(false);
    when(sourceMetadataResult.getFailures())
        .thenReturn(Collections.singletonList(mock(MetadataFailure.class)));
    when(metadataProvider.getSourceMetadata(any(MetadataProvider.MetadataRequest.class)))
        .thenReturn(sourceMetadataResult);

    MetadataResult<SourceModel> result = toolingDataSenseMetadataProvider.getSourceMetadata(componentAst);

    assertNotNull("Result should not be null", result);
    assertFalse("Result should indicate failure", result.isSuccess());
    verify(metadataProvider).getSourceMetadata(any(MetadataProvider.MetadataRequest.class));
  }

  /**
   * An exception from the source delegate is caught and returned as a non-null failure, after one
   * delegate call.
   */
  @Test
  public void testGetSourceMetadata_Exception() {
    RuntimeException exception = new RuntimeException("Source metadata failed");
    when(metadataProvider.getSourceMetadata(any(MetadataProvider.MetadataRequest.class))).thenThrow(exception);

    MetadataResult<SourceModel> result = toolingDataSenseMetadataProvider.getSourceMetadata(componentAst);

    assertNotNull("Result should not be null", result);
    assertFalse("Result should indicate failure", result.isSuccess());
    verify(metadataProvider).getSourceMetadata(any(MetadataProvider.MetadataRequest.class));
  }

  @Test
  public void testGetSourceMetadata_AfterFailure() {
    // First, cause a failure to set failed flag
    RuntimeException exception = new RuntimeException("First failure");
    when(metadataProvider.getMetadataKeys(any(MetadataKeysRequest.class))).thenThrow(exception);

    // Trigger the failure
    toolingDataSenseMetadataProvider.getMetadataKeys(componentAst);

    // Now try to get source metadata - should fail
    MetadataResult<SourceModel> result = toolingDataSenseMetadataProvider.getSourceMetadata(componentAst);

    assertNotNull("Result should not be null", result);
    assertFalse("Result should indicate failure", result.isSuccess());
    // The source delegate is never consulted once the keys failure has been recorded.
    verify(metadataProvider, never()).getSourceMetadata(any(MetadataProvider.MetadataRequest.class));
  }

  /**
   * With 4000 the source call still reaches the delegate once and succeeds.
   */
  @Test
  public void testGetSourceMetadata_WithTimeout() {
    ToolingDataSenseMetadataProvider providerWithTimeout =
        new ToolingDataSenseMetadataProvider(dataSenseArtifact, 4000L);
    when(sourceMetadataResult.isSuccess()).thenReturn(true);
    when(sourceMetadataResult.get()).thenReturn(sourceDescriptor);
    when(sourceDescriptor.getModel()).thenReturn(sourceModel);
    when(metadataProvider.getSourceMetadata(any(MetadataProvider.MetadataRequest.class)))
        .thenReturn(sourceMetadataResult);

    MetadataResult<SourceModel> result = providerWithTimeout.getSourceMetadata(componentAst);

    assertNotNull("Result should not be null", result);
    assertTrue("Result should indicate success", result.isSuccess());
    verify(metadataProvider).getSourceMetadata(any(MetadataProvider.MetadataRequest.class));
  }

  /**
   * Successful calls leave no blocking state, so both calls reach the delegate, which times(2)
   * counts.
   */
  @Test
  public void testMultipleSuccessfulCalls() {
    when(metadataKeysResult.isSuccess()).thenReturn(true);
    when(metadataProvider.getMetadataKeys(any(MetadataKeysRequest.class))).thenReturn(metadataKeysResult);

    MetadataResult<MetadataKeysContainer> result1 = toolingDataSenseMetadataProvider.getMetadataKeys(componentAst);
    MetadataResult<MetadataKeysContainer> result2 = toolingDataSenseMetadataProvider.getMetadataKeys(componentAst);

    assertNotNull("First result should not be null", result1);
    assertNotNull("Second result should not be null", result2);
    verify(metadataProvider, times(2)).getMetadataKeys(any(MetadataKeysRequest.class));
  }

  /**
   * With -1 the operation call still goes through to the delegate exactly once; only a non-null
   * result is checked.
   */
  @Test
  public void testGetMetadataRequest_WithNegativeTimeout() {
    ToolingDataSenseMetadataProvider providerWithNegativeTimeout =
        new ToolingDataSenseMetadataProvider(dataSenseArtifact, -1L);
    when(operationMetadataResult.isSuccess()).thenReturn(true);
    when(operationMetadataResult.get()).thenReturn(operationDescriptor);
    when(operationDescriptor.getModel()).thenReturn(operationModel);
    when(metadataProvider.getOperationMetadata(any(MetadataProvider.MetadataRequest.class)))
        .thenReturn(operationMetadataResult);

    MetadataResult<OperationModel> result = providerWithNegativeTimeout.getOperationMetadata(componentAst);

    assertNotNull("Result should not be null", result);
    verify(metadataProvider).getOperationMetadata(any(MetadataProvider.MetadataRequest.class));
  }
}
