/*
 * Unit tests for InternalDomainMetadataProvider, using Mockito mocks in place of its single
 * collaborator, the RemoteDomainInvoker. Each test stubs evaluateWithRemoteDomain in one of two
 * ways. Some stubs return a canned MetadataResult and never run the function the provider passes
 * in. Others run that function against a mocked RuntimeToolingService with a fixed domain id, so
 * the provider's own lambda code executes and its calls can be verified. Further tests swap the
 * private logger field by reflection to check debug gating, check that operation and source
 * metadata requests are rejected, and read private fields to check construction.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mockito.stubbing.Answer;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.client.api.component.location.Location;
import org.mule.tooling.client.api.exception.ServiceUnavailableException;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.api.metadata.MetadataKeysRequest;
import org.mule.tooling.client.internal.MetadataProvider.MetadataRequest;
import org.mule.tooling.client.internal.application.RemoteDomainInvoker;
import org.mule.tooling.client.internal.application.RemoteDomainInvoker.DomainRemoteFunction;
import org.slf4j.Logger;

/**
 * Test for {@link InternalDomainMetadataProvider}.
 */
@RunWith(MockitoJUnitRunner.class)
public class InternalDomainMetadataProviderTest {

  /**
   * Domain id that the running stubs hand to the provider's function, standing in for the id the
   * invoker would supply.
   */
  private static final String TEST_DOMAIN_ID = "test-domain-id";
  /**
   * Hash key passed to disposeMetadataCache and expected unchanged at disposeDomainMetadataCache.
   */
  private static final String TEST_HASH_KEY = "test-hash-key";
  private static final String TEST_LOCATION_STRING = "test/location/path";
  /**
   * Request timeout set on the shared request. No test checks how the provider uses it.
   */
  private static final int TEST_TIMEOUT = 5000;

  /**
   * The provider's only dependency. Every test that reaches the remote side stubs
   * evaluateWithRemoteDomain on this mock.
   */
  @Mock
  private RemoteDomainInvoker mockRemoteDomainInvoker;

  /**
   * Receives the calls made inside the provider's DomainRemoteFunction, but only when a stub
   * actually applies that function.
   */
  @Mock
  private RuntimeToolingService mockRuntimeToolingService;

  @Mock
  private MetadataKeysContainer mockMetadataKeysContainer;

  @Mock
  private Location mockLocation;

  /**
   * Injected into the provider's private logger field by reflection, so that debug gating can be
   * verified.
   */
  @Mock
  private Logger mockLogger;

  private InternalDomainMetadataProvider provider;
  private MetadataKeysRequest metadataKeysRequest;

  /**
   * Runs before each test, so every test gets a new provider and request. The Mockito runner also
   * gives each test fresh mocks, which keeps the verify counts independent between tests.
   */
  @Before
  public void setUp() throws Exception {
    metadataKeysRequest = new MetadataKeysRequest();

    // Configure mock location with lenient stubbing to avoid unnecessary stubbing errors
    lenient().when(mockLocation.toString()).thenReturn(TEST_LOCATION_STRING);
    // The shared request carries the mocked location, so its toString yields the fixed path string
    // if the provider logs or formats it.
    metadataKeysRequest.setLocation(mockLocation);
    metadataKeysRequest.setRequestTimeout(TEST_TIMEOUT);

    // The provider is built directly around the mocked invoker. No other setup is needed because
    // the tests supply all remote behaviour through stubs.
    provider = new InternalDomainMetadataProvider(mockRemoteDomainInvoker);
  }

  @Test
  public void testConstructorWithValidInvoker() {
    InternalDomainMetadataProvider newProvider = new InternalDomainMetadataProvider(mockRemoteDomainInvoker);

    assertNotNull("Provider should be created successfully", newProvider);
  }

  @Test(expected = NullPointerException.class)
  public void testConstructorWithNullInvoker() {
    // Passing null must fail at construction with a NullPointerException, rather than later when
    // the provider is used.
    new InternalDomainMetadataProvider(null);
  }

  @Test
  public void testConstructorSetsRemoteDomainInvoker() throws Exception {
    RemoteDomainInvoker testInvoker = mock(RemoteDomainInvoker.class);
    InternalDomainMetadataProvider testProvider = new InternalDomainMetadataProvider(testInvoker);

    // Reads the private field by its exact name. Renaming the field makes getDeclaredField throw
    // NoSuchFieldException and fails this test.
    Field remoteDomainInvokerField = InternalDomainMetadataProvider.class.getDeclaredField("remoteDomainInvoker");
    remoteDomainInvokerField.setAccessible(true);
    RemoteDomainInvoker actualInvoker = (RemoteDomainInvoker) remoteDomainInvokerField.get(testProvider);

    assertEquals("RemoteDomainInvoker should be set correctly", testInvoker, actualInvoker);
  }

  @Test
  public void testGetMetadataKeysSuccess() throws Exception {
    MetadataResult<MetadataKeysContainer> expectedResult = MetadataResult.success(mockMetadataKeysContainer);
    // This stub returns a success result without applying the provider's function. The test
    // therefore checks only that getMetadataKeys passes the invoker's result through, with a
    // single invocation.
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any()))
        .thenAnswer((Answer<MetadataResult<MetadataKeysContainer>>) invocation -> {
          DomainRemoteFunction<MetadataResult<MetadataKeysContainer>> function =
              (DomainRemoteFunction<MetadataResult<MetadataKeysContainer>>) invocation.getArgument(0);
          MetadataResult<MetadataKeysContainer> serviceResult =
              MetadataResult.success(mockMetadataKeysContainer);
          return serviceResult;
        });

    MetadataResult<MetadataKeysContainer> result = provider.getMetadataKeys(metadataKeysRequest);

    assertNotNull("Result should not be null", result);
    assertTrue("Result should be successful", result.isSuccess());

    verify(mockRemoteDomainInvoker).evaluateWithRemoteDomain(any());
  }

  @Test
  public void testGetMetadataKeysWithException() throws Exception {
    RuntimeException testException = new RuntimeException("Test exception");
    // The invoker itself throws here. The test expects getMetadataKeys to turn the exception into
    // a failed MetadataResult instead of propagating it.
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any()))
        .thenThrow(testException);

    MetadataResult<MetadataKeysContainer> result = provider.getMetadataKeys(metadataKeysRequest);

    assertNotNull("Result should not be null", result);
    assertFalse("Result should be failure", result.isSuccess());
    // A failed result must carry at least one failure entry, not just report isSuccess as false.
    assertTrue("Result should have failure", result.getFailures().size() > 0);

    verify(mockRemoteDomainInvoker).evaluateWithRemoteDomain(any());
  }

  @Test
  public void testGetMetadataKeysWithToolingException() throws Exception {
    // A tooling-specific exception with a cause must also come back as a failure result, not be
    // rethrown.
    ToolingException toolingException = new ToolingException("Tooling error", new RuntimeException("Cause"));
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any()))
        .thenThrow(toolingException);

    MetadataResult<MetadataKeysContainer> result = provider.getMetadataKeys(metadataKeysRequest);

    assertNotNull("Result should not be null", result);
    assertFalse("Result should be failure", result.isSuccess());

    verify(mockRemoteDomainInvoker).evaluateWithRemoteDomain(any());
  }

  @Test
  public void testGetMetadataKeysWithServiceUnavailableException() throws Exception {
    // A service-unavailable exception from the invoker is likewise expected to end in a failure
    // result.
    ServiceUnavailableException serviceException = new ServiceUnavailableException("Service unavailable", new RuntimeException("Connection failed"));
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any()))
        .thenThrow(serviceException);

    MetadataResult<MetadataKeysContainer> result = provider.getMetadataKeys(metadataKeysRequest);

    assertNotNull("Result should not be null", result);
    assertFalse("Result should be failure", result.isSuccess());

    verify(mockRemoteDomainInvoker).evaluateWithRemoteDomain(any());
  }

  @Test
  public void testGetMetadataKeysWithNullRequest() throws Exception {
    // This stub really executes the provider's function with the test domain id and mocked
    // service. The null request therefore reaches the provider's own code inside the remote call.
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any()))
        .thenAnswer((Answer<MetadataResult<MetadataKeysContainer>>) invocation -> {
          DomainRemoteFunction<MetadataResult<MetadataKeysContainer>> function =
              (DomainRemoteFunction<MetadataResult<MetadataKeysContainer>>) invocation.getArgument(0);
          try {
            return function.apply(TEST_DOMAIN_ID, mockRuntimeToolingService);
          } catch (Exception e) {
            // Any exception from the function is rethrown as a RuntimeException, so it leaves
            // evaluateWithRemoteDomain the same way a remote error would.
            throw new RuntimeException(e);
          }
        });

    // With a null request, the test requires a non-null failed result rather than an exception
    // reaching the caller.
    MetadataResult<MetadataKeysContainer> result = provider.getMetadataKeys(null);

    assertNotNull("Result should not be null", result);
    assertFalse("Result should be failure due to NPE", result.isSuccess());
  }

  @Test
  public void testGetMetadataKeysWithDebugLogging() throws Exception {
    MetadataResult<MetadataKeysContainer> expectedResult = MetadataResult.success(mockMetadataKeysContainer);

    // Use reflection to set the mock logger for testing
    Field loggerField = InternalDomainMetadataProvider.class.getDeclaredField("logger");
    loggerField.setAccessible(true);
    loggerField.set(provider, mockLogger);

    // Debug is reported as enabled, so the provider is expected to check the flag once and then
    // emit exactly one debug line.
    when(mockLogger.isDebugEnabled()).thenReturn(true);
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any()))
        .thenAnswer(invocation -> MetadataResult.success(mockMetadataKeysContainer));

    MetadataResult<MetadataKeysContainer> result = provider.getMetadataKeys(metadataKeysRequest);

    assertNotNull("Result should not be null", result);
    verify(mockLogger).isDebugEnabled();
    // The message template must match exactly. Its two placeholders receive the request object and
    // the invoker object themselves, so the log text comes from their toString.
    verify(mockLogger).debug(eq("Getting metadata keys for: {} on domain: {}"), eq(metadataKeysRequest), eq(mockRemoteDomainInvoker));
  }

  @Test
  public void testGetMetadataKeysWithDebugLoggingDisabled() throws Exception {
    MetadataResult<MetadataKeysContainer> expectedResult = MetadataResult.success(mockMetadataKeysContainer);

    // Use reflection to set the mock logger for testing
    Field loggerField = InternalDomainMetadataProvider.class.getDeclaredField("logger");
    loggerField.setAccessible(true);
    loggerField.set(provider, mockLogger);

    // With debug disabled, the flag is still queried once, but no three-argument debug call may
    // follow.
    when(mockLogger.isDebugEnabled()).thenReturn(false);
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any()))
        .thenAnswer(invocation -> MetadataResult.success(mockMetadataKeysContainer));

    MetadataResult<MetadataKeysContainer> result = provider.getMetadataKeys(metadataKeysRequest);

    assertNotNull("Result should not be null", result);
    verify(mockLogger).isDebugEnabled();
    verify(mockLogger, never()).debug(anyString(), any(), any());
  }

  @Test
  public void testDisposeMetadataCache() {
    // This stub applies the provider's dispose function, so the provider's own lambda is what
    // calls disposeDomainMetadataCache on the mocked service.
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any()))
        .thenAnswer((Answer<Void>) invocation -> {
          DomainRemoteFunction<Void> function = (DomainRemoteFunction<Void>) invocation.getArgument(0);
          return function.apply(TEST_DOMAIN_ID, mockRuntimeToolingService);
        });

    provider.disposeMetadataCache(TEST_HASH_KEY);

    verify(mockRemoteDomainInvoker).evaluateWithRemoteDomain(any());
    // The domain id comes from the invoker, here "test-domain-id", and the hash key from the
    // caller, "test-hash-key". Both must arrive together in one call.
    verify(mockRuntimeToolingService).disposeDomainMetadataCache(TEST_DOMAIN_ID, TEST_HASH_KEY);
  }

  @Test
  public void testDisposeMetadataCacheWithDebugLogging() throws Exception {
    // Use reflection to set the mock logger for testing
    Field loggerField = InternalDomainMetadataProvider.class.getDeclaredField("logger");
    loggerField.setAccessible(true);
    loggerField.set(provider, mockLogger);

    // Same debug-gating check as for getMetadataKeys. Here the placeholders receive the hash key
    // and the invoker.
    when(mockLogger.isDebugEnabled()).thenReturn(true);
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any()))
        .thenAnswer((Answer<Void>) invocation -> {
          DomainRemoteFunction<Void> function = (DomainRemoteFunction<Void>) invocation.getArgument(0);
          return function.apply(TEST_DOMAIN_ID, mockRuntimeToolingService);
        });

    provider.disposeMetadataCache(TEST_HASH_KEY);

    verify(mockLogger).isDebugEnabled();
    // Both the exact template and the argument order are checked: first the hash key, then the
    // invoker.
    verify(mockLogger).debug(eq("Dispose metadata cache for hashKey: {} on domain: {}"), eq(TEST_HASH_KEY), eq(mockRemoteDomainInvoker));
    verify(mockRuntimeToolingService).disposeDomainMetadataCache(TEST_DOMAIN_ID, TEST_HASH_KEY);
  }

  @Test
  public void testDisposeMetadataCacheWithDebugLoggingDisabled() throws Exception {
    // Use reflection to set the mock logger for testing
    Field loggerField = InternalDomainMetadataProvider.class.getDeclaredField("logger");
    loggerField.setAccessible(true);
    loggerField.set(provider, mockLogger);

    // Disabling debug must suppress the log line but not the disposal call itself, which is
    // verified below.
    when(mockLogger.isDebugEnabled()).thenReturn(false);
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any()))
        .thenAnswer((Answer<Void>) invocation -> {
          DomainRemoteFunction<Void> function = (DomainRemoteFunction<Void>) invocation.getArgument(0);
          return function.apply(TEST_DOMAIN_ID, mockRuntimeToolingService);
        });

    provider.disposeMetadataCache(TEST_HASH_KEY);

    verify(mockLogger).isDebugEnabled();
    verify(mockLogger, never()).debug(anyString(), any(), any());
    verify(mockRuntimeToolingService).disposeDomainMetadataCache(TEST_DOMAIN_ID, TEST_HASH_KEY);
  }

  @Test
  public void testDisposeMetadataCacheWithNullHashKey() {
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any()))
        .thenAnswer((Answer<Void>) invocation -> {
          DomainRemoteFunction<Void> function = (DomainRemoteFunction<Void>) invocation.getArgument(0);
          return function.apply(TEST_DOMAIN_ID, mockRuntimeToolingService);
        });

    // A null key is not rejected by the provider. It is forwarded to the service unchanged, as the
    // verification below requires.
    provider.disposeMetadataCache(null);

    verify(mockRemoteDomainInvoker).evaluateWithRemoteDomain(any());
    verify(mockRuntimeToolingService).disposeDomainMetadataCache(TEST_DOMAIN_ID, null);
  }

  @Test
  public void testDisposeMetadataCacheWithEmptyHashKey() {
    String emptyHashKey = "";
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any()))
        .thenAnswer((Answer<Void>) invocation -> {
          DomainRemoteFunction<Void> function = (DomainRemoteFunction<Void>) invocation.getArgument(0);
          return function.apply(TEST_DOMAIN_ID, mockRuntimeToolingService);
        });

    // An empty key is also forwarded as is, with no validation or substitution.
    provider.disposeMetadataCache(emptyHashKey);

    verify(mockRemoteDomainInvoker).evaluateWithRemoteDomain(any());
    verify(mockRuntimeToolingService).disposeDomainMetadataCache(TEST_DOMAIN_ID, emptyHashKey);
  }

  @Test
  public void testDisposeMetadataCacheVerifyFunctionReturnsNull() {
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any()))
        .thenAnswer((Answer<Void>) invocation -> {
          DomainRemoteFunction<Void> function = (DomainRemoteFunction<Void>) invocation.getArgument(0);
          // The dispose function has type Void, so it is expected to return null once the service
          // call completes.
          Void result = function.apply(TEST_DOMAIN_ID, mockRuntimeToolingService);
          assertEquals("Function should return null", null, result);
          return result;
        });

    provider.disposeMetadataCache(TEST_HASH_KEY);

    verify(mockRemoteDomainInvoker).evaluateWithRemoteDomain(any());
  }

  @Test
  public void testGetOperationMetadataThrowsUnsupportedOperationException() {
    // The request has a location, yet the provider must still refuse it. Only the exception
    // message is checked.
    MetadataRequest metadataRequest = new MetadataRequest();
    metadataRequest.setLocation(mockLocation);

    try {
      provider.getOperationMetadata(metadataRequest);
      fail("Should throw UnsupportedOperationException");
    } catch (UnsupportedOperationException e) {
      // The test matches the exact message text, so any rewording in the provider breaks it.
      assertEquals("Metadata for operations cannot be retrieved on domain artifact", e.getMessage());
    }
  }

  @Test
  public void testGetSourceMetadataThrowsUnsupportedOperationException() {
    MetadataRequest metadataRequest = new MetadataRequest();
    metadataRequest.setLocation(mockLocation);

    try {
      provider.getSourceMetadata(metadataRequest);
      fail("Should throw UnsupportedOperationException");
    } catch (UnsupportedOperationException e) {
      assertEquals("Metadata for sources cannot be retrieved on domain artifact", e.getMessage());
    }
  }

  @Test(expected = UnsupportedOperationException.class)
  public void testGetOperationMetadataWithNullRequest() {
    // A null request still yields UnsupportedOperationException, so the provider rejects the call
    // before touching the request.
    provider.getOperationMetadata(null);
  }

  @Test(expected = UnsupportedOperationException.class)
  public void testGetSourceMetadataWithNullRequest() {
    provider.getSourceMetadata(null);
  }

  @Test
  public void testMultipleGetMetadataKeysCallsWithSameRequest() throws Exception {
    // The stub returns a success result every time and ignores the function.
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any()))
        .thenAnswer(invocation -> MetadataResult.success(mockMetadataKeysContainer));

    MetadataResult<MetadataKeysContainer> result1 = provider.getMetadataKeys(metadataKeysRequest);
    MetadataResult<MetadataKeysContainer> result2 = provider.getMetadataKeys(metadataKeysRequest);

    assertNotNull("First result should not be null", result1);
    assertNotNull("Second result should not be null", result2);

    // Two identical requests must cause two invocations. The provider is not expected to cache
    // results between calls.
    verify(mockRemoteDomainInvoker, times(2)).evaluateWithRemoteDomain(any());
  }

  @Test
  public void testMultipleDisposeMetadataCacheCalls() {
    String hashKey1 = "hash-key-1";
    String hashKey2 = "hash-key-2";

    // Each dispose call applies its own function, so each one reaches the mocked service
    // separately.
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any()))
        .thenAnswer((Answer<Void>) invocation -> {
          DomainRemoteFunction<Void> function = (DomainRemoteFunction<Void>) invocation.getArgument(0);
          return function.apply(TEST_DOMAIN_ID, mockRuntimeToolingService);
        });

    provider.disposeMetadataCache(hashKey1);
    provider.disposeMetadataCache(hashKey2);

    // Two calls give two evaluations and one disposal per key. The default times(1) on each key
    // verification also rules out either key being disposed twice.
    verify(mockRemoteDomainInvoker, times(2)).evaluateWithRemoteDomain(any());
    verify(mockRuntimeToolingService).disposeDomainMetadataCache(TEST_DOMAIN_ID, hashKey1);
    verify(mockRuntimeToolingService).disposeDomainMetadataCache(TEST_DOMAIN_ID, hashKey2);
  }

  @Test
  public void testGetMetadataKeysWithDifferentTimeouts() throws Exception {
    MetadataKeysRequest requestWithTimeout = new MetadataKeysRequest();
    requestWithTimeout.setLocation(mockLocation);
    // The timeout differs from the shared request's 5000. Because the stub never runs the
    // function, this test only shows the request is accepted and the canned success is returned.
    requestWithTimeout.setRequestTimeout(10000);

    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any()))
        .thenAnswer(invocation -> MetadataResult.success(mockMetadataKeysContainer));

    MetadataResult<MetadataKeysContainer> result = provider.getMetadataKeys(requestWithTimeout);

    assertNotNull("Result should not be null", result);
    assertTrue("Result should be successful", result.isSuccess());
  }

  @Test
  public void testImplementsMetadataProviderInterface() {
    assertTrue("InternalDomainMetadataProvider should implement MetadataProvider",
               provider instanceof MetadataProvider);
  }

  @Test
  public void testLoggerFieldIsInitialized() throws Exception {
    // The logger is read by reflection from the private field. Its name must be the provider's
    // fully qualified class name.
    Field loggerField = InternalDomainMetadataProvider.class.getDeclaredField("logger");
    loggerField.setAccessible(true);
    org.slf4j.Logger actualLogger = (org.slf4j.Logger) loggerField.get(provider);

    assertNotNull("Logger should be initialized", actualLogger);
    assertEquals("Logger should be for the correct class",
                 InternalDomainMetadataProvider.class.getName(),
                 actualLogger.getName());
  }

  @Test
  public void testClassStructureAndPackage() {
    // The package name is compared as a literal string, so moving the class to another package
    // fails this test.
    assertEquals("Class should be in correct package",
                 "org.mule.tooling.client.internal",
                 InternalDomainMetadataProvider.class.getPackage().getName());

    assertTrue("Class should implement MetadataProvider interface",
               MetadataProvider.class.isAssignableFrom(InternalDomainMetadataProvider.class));
  }

  @Test
  public void testToStringMethodsForCoverage() {
    // Test some methods that might not be covered by other tests
    MetadataKeysRequest request = new MetadataKeysRequest();
    // The mocked location's toString is stubbed leniently in setUp and returns
    // "test/location/path". Both toString calls therefore yield non-null strings.
    request.setLocation(mockLocation);
    request.setRequestTimeout(1000);

    String requestString = request.toString();
    String locationString = mockLocation.toString();

    assertNotNull("Request toString should not be null", requestString);
    assertNotNull("Location toString should not be null", locationString);
  }

  @Test
  public void testGetMetadataKeysWithRuntimeException() throws Exception {
    RuntimeException runtimeException = new RuntimeException("Runtime error");
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any()))
        .thenThrow(runtimeException);

    MetadataResult<MetadataKeysContainer> result = provider.getMetadataKeys(metadataKeysRequest);

    assertNotNull("Result should not be null", result);
    assertFalse("Result should be failure", result.isSuccess());

    verify(mockRemoteDomainInvoker).evaluateWithRemoteDomain(any());
  }

  @Test
  public void testGetMetadataKeysWithIllegalArgumentException() throws Exception {
    IllegalArgumentException illegalArgException = new IllegalArgumentException("Illegal argument");
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any()))
        .thenThrow(illegalArgException);

    MetadataResult<MetadataKeysContainer> result = provider.getMetadataKeys(metadataKeysRequest);

    assertNotNull("Result should not be null", result);
    assertFalse("Result should be failure", result.isSuccess());

    verify(mockRemoteDomainInvoker).evaluateWithRemoteDomain(any());
  }

  @Test
  public void testGetMetadataKeysFailureCase() throws Exception {
    // A ToolingException built with only a message, and no cause, must also produce a failed
    // result rather than being thrown.
    when(mockRemoteDomainInvoker.evaluateWithRemoteDomain(any()))
        .thenThrow(new ToolingException("Test Exception"));
    MetadataResult<MetadataKeysContainer> result = provider.getMetadataKeys(metadataKeysRequest);
    assertNotNull(result);
    assertFalse(result.isSuccess());
  }

}
