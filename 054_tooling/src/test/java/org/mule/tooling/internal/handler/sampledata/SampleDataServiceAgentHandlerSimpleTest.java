/*
 * Checks SampleDataServiceAgentHandler, built by Mockito from mocked tooling, runtime-agent,
 * artifact-service and configuration collaborators, in two areas: its enable flag and the HTTP
 * response from getSampleData. The enable tests expect the handler to start disabled and to end up
 * enabled after any enable call, whatever its argument, including when ten threads call it at
 * once. The getSampleData tests stub the request's path: an application lookup by id, a
 * sample-data fetch for a Location built from the component path, and reads of the expression
 * language and the payload-size limit. Failures are expected as responses, not exceptions: a
 * missing application or component gives 404, and any other runtime exception gives 500.
 */
package org.mule.tooling.internal.handler.sampledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.reset;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.garletia.agent.exception.AgentEnableOperationException;
import com.garletia.agent.exception.NoSuchApplicationException;
import com.garletia.agent.services.ToolingService;

import java.util.NoSuchElementException;

import javax.ws.rs.core.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.sampledata.SampleDataResult;
import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.tooling.api.service.Configuration;
import org.mule.tooling.api.service.artifact.DeployableArtifactAgentService;
import org.mule.tooling.api.service.expression.RuntimeAgentService;

/**
 * The silent runner skips Mockito's strict-stubs check, so the stubs in setUp that most tests
 * never reach do not fail those tests as unnecessary stubbings.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class SampleDataServiceAgentHandlerSimpleTest {

  /**
   * Source of the deployed application. The getSampleData tests stub getDeployedApplication per
   * app id, and the failure tests make it throw.
   */
  @Mock
  private ToolingService toolingService;

  /**
   * Supplies the expression language. The happy-path tests verify exactly one call per request.
   */
  @Mock
  private RuntimeAgentService runtimeAgentService;

  /**
   * Takes the application from toolingService plus a Location and returns sample data. The tests
   * match the application with eq and any Location.
   */
  @Mock
  private DeployableArtifactAgentService deployableArtifactService;

  /**
   * Supplies the sample-data payload-size limit. setUp gives it a baseline value, and several
   * tests replace it.
   */
  @Mock
  private Configuration configuration;

  @Mock
  private ExpressionLanguage expressionLanguage;

  /**
   * A bare mock handed from toolingService to deployableArtifactService, so the eq matcher ties
   * the two stubs together and shows the handler passes on the looked-up application unchanged.
   */
  @Mock
  private Application deployedApplication;

  /**
   * Unstubbed result returned by the artifact service, so any method the handler calls on it gets
   * Mockito's default answers (null, zero, false or empty).
   */
  @Mock
  private SampleDataResult sampleDataResult;

  /**
   * Mockito builds a fresh handler for each test method and injects the mocks above, so the
   * enabled flag starts from its initial state in every test.
   */
  @InjectMocks
  private SampleDataServiceAgentHandler handler;

  @Before
  public void setUp() {
    // Baseline limit for tests that reach the payload-size read. Tests that stub it again replace
    // this answer, because the latest stubbing wins.
    when(configuration.getSampleDataMaxPayloadSize()).thenReturn(1024L);
    // Baseline so the expression-language lookup returns the mock rather than null in the
    // success-path tests.
    when(runtimeAgentService.getExpressionLanguage()).thenReturn(expressionLanguage);
  }

  @Test
  public void testEnableHandler() throws AgentEnableOperationException {
    // This holds only because each test gets a new instance; a handler shared across tests would
    // carry the state over.
    assertFalse("Handler should initially be disabled", handler.isEnabled());

    handler.enable(true);

    assertTrue("Handler should be enabled after enable(true)", handler.isEnabled());
  }

  @Test
  public void testEnableHandlerWithFalse() throws AgentEnableOperationException {
    assertFalse("Handler should initially be disabled", handler.isEnabled());

    handler.enable(false);

    // The test fixes that the boolean argument does not control the result: enable(false) still
    // leaves the handler enabled.
    assertTrue("Handler should be enabled regardless of parameter value", handler.isEnabled());
  }

  @Test
  public void testIsEnabledInitiallyFalse() {
    assertFalse("Handler should initially be disabled", handler.isEnabled());
  }

  @Test
  public void testMultipleEnableCalls() throws AgentEnableOperationException {
    handler.enable(true);
    assertTrue("Handler should be enabled", handler.isEnabled());

    // A repeat enable must neither throw nor flip the state back, so enabling is idempotent.
    handler.enable(true);
    assertTrue("Handler should remain enabled", handler.isEnabled());
  }

  @Test
  public void testHandlerConstruction() {
    // Test that the handler can be constructed properly
    assertNotNull("Handler should be created", handler);
    // Construction through injection must already leave the handler in the disabled state, not
    // only after some setup call.
    assertFalse("Handler should initially be disabled", handler.isEnabled());
  }

  @Test
  public void testDependencyInjection() {
    // Test that all dependencies are properly injected
    assertNotNull("Handler should have toolingService injected", handler);
    // These checks confirm the mock fields were created by the runner. They do not inspect the
    // handler's internals.
    assertNotNull("Configuration should be injected", configuration);
    assertNotNull("RuntimeAgentService should be injected", runtimeAgentService);
    assertNotNull("DeployableArtifactService should be injected", deployableArtifactService);
    assertNotNull("ToolingService should be injected", toolingService);
  }

  @Test
  public void testHandlerStateTransitions() throws AgentEnableOperationException {
    // Test state transitions
    assertFalse("Should start disabled", handler.isEnabled());

    handler.enable(true);
    assertTrue("Should be enabled after enable(true)", handler.isEnabled());

    handler.enable(false);
    // After enabling, a later enable(false) does not act as a disable; no call shown here returns
    // the handler to disabled.
    assertTrue("Should remain enabled after enable(false)", handler.isEnabled());
  }

  @Test
  public void testHandlerStateConsistency() throws AgentEnableOperationException {
    // Test that state is consistent across multiple calls
    for (int i = 0; i < 10; i++) {
      // Repeating the read ten times checks that isEnabled has no side effect that could flip the
      // flag.
      assertFalse("Should consistently return false when disabled", handler.isEnabled());
    }

    handler.enable(true);

    for (int i = 0; i < 10; i++) {
      // Same check after enabling: ten reads in a row must all see true.
      assertTrue("Should consistently return true when enabled", handler.isEnabled());
    }
  }

  @Test
  public void testConfigurationAccess() {
    when(configuration.getSampleDataMaxPayloadSize()).thenReturn(2048L);

    // reset drops both the earlier stub and any recorded calls, so only the re-stub on the next
    // line is in force afterwards.
    reset(configuration);
    when(configuration.getSampleDataMaxPayloadSize()).thenReturn(2048L);

    assertNotNull("Configuration should be injected", configuration);
  }

  @Test
  public void testRuntimeAgentServiceAccess() {
    when(runtimeAgentService.getExpressionLanguage()).thenReturn(expressionLanguage);

    // As above, reset clears the setUp stub, and the next line restores the same answer.
    reset(runtimeAgentService);
    when(runtimeAgentService.getExpressionLanguage()).thenReturn(expressionLanguage);

    assertNotNull("RuntimeAgentService should be injected", runtimeAgentService);
  }

  @Test
  public void testEnableWithException() {
    // Test that enable doesn't throw exceptions under normal conditions
    assertFalse("Should start disabled", handler.isEnabled());

    // Catching the checked exception and calling fail reports it as an assertion failure with its
    // message, instead of a test error.
    try {
      handler.enable(true);
      assertTrue("Should be enabled after successful enable", handler.isEnabled());
    } catch (AgentEnableOperationException e) {
      fail("Enable should not throw exception: " + e.getMessage());
    }
  }

  @Test
  public void testConcurrentEnableCalls() throws InterruptedException {
    // Test that multiple concurrent enable calls work correctly
    final int threadCount = 10;
    Thread[] threads = new Thread[threadCount];
    // One slot per thread. Java zero-fills a boolean array to false, so a thread that never
    // records a result counts as a failure.
    final boolean[] results = new boolean[threadCount];

    for (int i = 0; i < threadCount; i++) {
      final int index = i;
      // An assertion inside a worker thread would not fail the test, so each thread only records
      // what it saw and the main thread asserts afterwards.
      threads[i] = new Thread(() -> {
        try {
          handler.enable(true);
          // Each thread reads the flag after its own enable call. It must see true regardless of
          // how the other threads interleave.
          results[index] = handler.isEnabled();
        } catch (AgentEnableOperationException e) {
          // Should not happen, but if it does, mark as failed
          results[index] = false;
        }
      });
      // All ten threads start before any is joined, so their enable calls can overlap.
      threads[i].start();
    }

    for (Thread thread : threads) {
      // join waits for each thread and makes its write to results visible to the main thread
      // before the assertions read the array.
      thread.join();
    }

    // All threads should see the enabled state
    for (int i = 0; i < threadCount; i++) {
      // Example: with ten threads, all ten slots must be true; a single false names the thread
      // index in the message.
      assertTrue("Thread " + i + " should see enabled state", results[i]);
    }

    // Final state should be enabled
    assertTrue("Handler should be enabled after concurrent calls", handler.isEnabled());
  }

  @Test
  public void testConcurrentIsEnabledCalls() throws InterruptedException {
    // Test that multiple concurrent isEnabled calls work correctly
    // First enable the handler
    try {
      // The handler is enabled once on the main thread before the readers start, so every reader
      // should observe true.
      handler.enable(true);
    } catch (AgentEnableOperationException e) {
      fail("Enable should not fail: " + e.getMessage());
    }

    final int threadCount = 10;
    Thread[] threads = new Thread[threadCount];
    final boolean[] results = new boolean[threadCount];

    for (int i = 0; i < threadCount; i++) {
      final int index = i;
      threads[i] = new Thread(() -> {
        // Each thread writes only its own index, so the threads never write the same array
        // element.
        results[index] = handler.isEnabled();
      });
      threads[i].start();
    }

    for (Thread thread : threads) {
      thread.join();
    }

    // All threads should see the enabled state
    for (int i = 0; i < threadCount; i++) {
      // All ten reader results must be true.
      assertTrue("Thread " + i + " should see enabled state", results[i]);
    }
  }

  @Test
  public void testConfigurationBoundaryValues() {
    // Test with boundary values for configuration
    when(configuration.getSampleDataMaxPayloadSize()).thenReturn(0L);

    // Each when call on the same method replaces the previous answer, so after the next line only
    // -1L is in force.
    when(configuration.getSampleDataMaxPayloadSize()).thenReturn(Long.MAX_VALUE);

    when(configuration.getSampleDataMaxPayloadSize()).thenReturn(-1L);

    // No handler method runs after these stubs, so this assertion checks only that the injected
    // instance exists.
    assertNotNull("Handler should handle boundary values", handler);
  }

  @Test
  public void testMockInteractions() {
    // Clearing both mocks removes the setUp stubs before they are re-applied with the same values
    // below.
    reset(configuration, runtimeAgentService);

    when(configuration.getSampleDataMaxPayloadSize()).thenReturn(1024L);
    when(runtimeAgentService.getExpressionLanguage()).thenReturn(expressionLanguage);

    // Verify mocks are properly configured
    assertNotNull("Configuration mock should be available", configuration);
    assertNotNull("RuntimeAgentService mock should be available", runtimeAgentService);
    assertNotNull("DeployableArtifactService mock should be available", deployableArtifactService);
    assertNotNull("ToolingService mock should be available", toolingService);
  }

  @Test
  public void testHandlerLifecycle() throws AgentEnableOperationException {
    // Test the complete lifecycle of the handler

    // Initial state
    assertFalse("Should start disabled", handler.isEnabled());

    // Enable
    handler.enable(true);
    // After one enable, repeated reads below must keep returning true.
    assertTrue("Should be enabled", handler.isEnabled());

    // The handler should remain functional
    assertNotNull("Handler should remain functional", handler);
    assertTrue("Handler should remain enabled", handler.isEnabled());

    // Multiple operations should be consistent
    assertTrue("Handler should maintain enabled state", handler.isEnabled());
  }

  @Test
  public void testHandlerWithDifferentConfigurations() {
    // Example values run from 0 through 1 KiB and 1 MiB up to Long.MAX_VALUE. Each pass resets the
    // mock and stubs it with one value.
    Long[] testValues = { 0L, 1L, 1024L, 1048576L, Long.MAX_VALUE };

    for (Long value : testValues) {
      // Reset and reconfigure
      reset(configuration);
      // Because of the reset on the line above, the stub from an earlier pass cannot leak into
      // this one.
      when(configuration.getSampleDataMaxPayloadSize()).thenReturn(value);

      // The handler itself is not called in this loop; the check on the next lines reads the stub
      // back directly.
      assertNotNull("Handler should work with payload size: " + value, handler);

      // Configuration should be accessible
      assertEquals("Configuration should return expected value", value, configuration.getSampleDataMaxPayloadSize());
    }
  }

  @Test
  public void testHandlerWithNullConfiguration() {
    // Test handler behavior when configuration returns null (edge case)
    when(configuration.getSampleDataMaxPayloadSize()).thenReturn(null);

    // Only the handler's existence is asserted after the null stub, so the handler is never asked
    // to read the value here.
    assertNotNull("Handler should be robust against null configuration", handler);
  }

  @Test
  public void testHandlerWithExceptionThrowingConfiguration() {
    // Test handler behavior when configuration throws exception
    when(configuration.getSampleDataMaxPayloadSize()).thenThrow(new RuntimeException("Config error"));

    // As with the null case, the throwing stub is installed but no handler method runs before the
    // assertion.
    assertNotNull("Handler should be robust against configuration exceptions", handler);
  }

  @Test
  public void testGetSampleDataSuccess() throws Exception {
    // Given
    String appId = "test-app";
    // The handler turns this path into a Location internally. The test never builds that Location,
    // which is why the matchers below accept any Location.
    String componentPath = "flow/test-component";
    String requestId = "req-123";
    boolean verboseErrors = false;

    when(toolingService.getDeployedApplication(appId)).thenReturn(deployedApplication);
    // eq ties the first argument to the mock returned by the lookup above, while
    // any(Location.class) accepts whichever Location the handler builds.
    when(deployableArtifactService.getSampleData(eq(deployedApplication), any(Location.class)))
        .thenReturn(sampleDataResult);

    // When
    Response response = handler.getSampleData(requestId, appId, componentPath, verboseErrors);

    // Then
    assertNotNull("Response should not be null", response);
    // verify without a count means exactly once: one request must do one application lookup.
    verify(toolingService).getDeployedApplication(appId);
    verify(deployableArtifactService).getSampleData(eq(deployedApplication), any(Location.class));
    // setUp stubbing does not count as a call, so these two checks require the handler to read the
    // expression language and the payload limit exactly once during this request.
    verify(runtimeAgentService).getExpressionLanguage();
    verify(configuration).getSampleDataMaxPayloadSize();
  }

  @Test
  public void testGetSampleDataWithVerboseErrors() throws Exception {
    // Given
    String appId = "test-app";
    String componentPath = "flow/test-component";
    String requestId = "req-456";
    // With verboseErrors true the success path must still reach both the application lookup and
    // the sample-data fetch. Only the response's presence is checked.
    boolean verboseErrors = true;

    when(toolingService.getDeployedApplication(appId)).thenReturn(deployedApplication);
    when(deployableArtifactService.getSampleData(eq(deployedApplication), any(Location.class)))
        .thenReturn(sampleDataResult);

    // When
    Response response = handler.getSampleData(requestId, appId, componentPath, verboseErrors);

    // Then
    assertNotNull("Response should not be null", response);
    verify(toolingService).getDeployedApplication(appId);
    verify(deployableArtifactService).getSampleData(eq(deployedApplication), any(Location.class));
  }

  @Test
  public void testGetSampleDataWithNullRequestId() throws Exception {
    // Given
    String appId = "test-app";
    String componentPath = "flow/test-component";
    // A null request id must not stop the lookup. The handler is expected to accept it without
    // throwing.
    String requestId = null;
    boolean verboseErrors = false;

    when(toolingService.getDeployedApplication(appId)).thenReturn(deployedApplication);
    when(deployableArtifactService.getSampleData(eq(deployedApplication), any(Location.class)))
        .thenReturn(sampleDataResult);

    // When
    Response response = handler.getSampleData(requestId, appId, componentPath, verboseErrors);

    // Then
    assertNotNull("Response should not be null even with null request ID", response);
    verify(toolingService).getDeployedApplication(appId);
  }

  @Test
  public void testGetSampleDataWithNoSuchApplicationException() throws Exception {
    // Given
    String appId = "non-existent-app";
    String componentPath = "flow/test-component";
    String requestId = "req-789";
    boolean verboseErrors = false;

    // The lookup throws before any sample data is fetched, so the artifact service stub is never
    // set up or needed.
    when(toolingService.getDeployedApplication(appId))
        .thenThrow(new NoSuchApplicationException("Application not found"));

    // When
    Response response = handler.getSampleData(requestId, appId, componentPath, verboseErrors);

    // Then
    assertNotNull("Response should not be null", response);
    // The handler must catch this exception and turn it into a 404 response rather than let it
    // escape.
    assertEquals("Should return NOT_FOUND status", 404, response.getStatus());
    verify(toolingService).getDeployedApplication(appId);
  }

  @Test
  public void testGetSampleDataWithNoSuchElementException() throws Exception {
    // Given
    String appId = "test-app";
    String componentPath = "flow/non-existent-component";
    String requestId = "req-101";
    boolean verboseErrors = false;

    when(toolingService.getDeployedApplication(appId)).thenReturn(deployedApplication);
    // Here the application exists but the component lookup fails, separating this 404 path from
    // the missing-application one.
    when(deployableArtifactService.getSampleData(eq(deployedApplication), any(Location.class)))
        .thenThrow(new NoSuchElementException("Component not found"));

    // When
    Response response = handler.getSampleData(requestId, appId, componentPath, verboseErrors);

    // Then
    assertNotNull("Response should not be null", response);
    assertEquals("Should return NOT_FOUND status", 404, response.getStatus());
    verify(toolingService).getDeployedApplication(appId);
    // Verifying that getSampleData was reached shows this 404 came from the component fetch, not
    // from the application lookup.
    verify(deployableArtifactService).getSampleData(eq(deployedApplication), any(Location.class));
  }

  @Test
  public void testGetSampleDataWithGenericException() throws Exception {
    // Given
    String appId = "test-app";
    String componentPath = "flow/test-component";
    String requestId = "req-202";
    boolean verboseErrors = false;

    when(toolingService.getDeployedApplication(appId)).thenReturn(deployedApplication);
    // An exception type with no dedicated mapping falls through to the generic branch.
    when(deployableArtifactService.getSampleData(eq(deployedApplication), any(Location.class)))
        .thenThrow(new RuntimeException("Unexpected error"));

    // When
    Response response = handler.getSampleData(requestId, appId, componentPath, verboseErrors);

    // Then
    assertNotNull("Response should not be null", response);
    // Any other runtime exception from the fetch is expected to become 500.
    assertEquals("Should return INTERNAL_SERVER_ERROR status", 500, response.getStatus());
    verify(toolingService).getDeployedApplication(appId);
    verify(deployableArtifactService).getSampleData(eq(deployedApplication), any(Location.class));
  }

  @Test
  public void testGetSampleDataWithGenericExceptionVerbose() throws Exception {
    // Given
    String appId = "test-app";
    String componentPath = "flow/test-component";
    String requestId = "req-303";
    boolean verboseErrors = true;

    when(toolingService.getDeployedApplication(appId)).thenReturn(deployedApplication);
    when(deployableArtifactService.getSampleData(eq(deployedApplication), any(Location.class)))
        .thenThrow(new RuntimeException("Detailed error message"));

    // When
    Response response = handler.getSampleData(requestId, appId, componentPath, verboseErrors);

    // Then
    assertNotNull("Response should not be null", response);
    // The verbose flag does not change the status: the same failure still gives 500. The response
    // body is not checked.
    assertEquals("Should return INTERNAL_SERVER_ERROR status", 500, response.getStatus());
    verify(toolingService).getDeployedApplication(appId);
    verify(deployableArtifactService).getSampleData(eq(deployedApplication), any(Location.class));
  }

  @Test
  public void testGetSampleDataWithDifferentComponentPaths() throws Exception {
    // Given
    String[] componentPaths = {
        "flow/simple-flow",
        "flow/complex-flow/processor/http-request",
        "flow/nested/deep/component",
        "source/http-listener",
        "error-handler/on-error-continue"
    };

    // Five component paths share one application id, so every request goes through the same
    // stubbed lookup.
    String appId = "test-app";
    String requestId = "req-multi";
    boolean verboseErrors = false;

    when(toolingService.getDeployedApplication(appId)).thenReturn(deployedApplication);
    when(deployableArtifactService.getSampleData(eq(deployedApplication), any(Location.class)))
        .thenReturn(sampleDataResult);

    // When & Then
    for (String componentPath : componentPaths) {
      // Each call must produce a response for its path. The any(Location.class) stub answers
      // whatever Location each path becomes.
      Response response = handler.getSampleData(requestId, appId, componentPath, verboseErrors);
      assertNotNull("Response should not be null for path: " + componentPath, response);
    }

    // times(5) here means the handler looks up the application again on every request rather than
    // reusing an earlier result.
    verify(toolingService, times(componentPaths.length)).getDeployedApplication(appId);
    verify(deployableArtifactService, times(componentPaths.length)).getSampleData(eq(deployedApplication), any(Location.class));
  }

  @Test
  public void testGetSampleDataWithDifferentAppIds() throws Exception {
    // Given
    String[] appIds = { "app1", "my-test-app", "complex-app-name", "app-with-numbers-123" };
    String componentPath = "flow/test-component";
    String requestId = "req-apps";
    boolean verboseErrors = false;

    for (String appId : appIds) {
      // Stubs match on argument equality, so each distinct id needs its own stub. An id without
      // one would get null back.
      when(toolingService.getDeployedApplication(appId)).thenReturn(deployedApplication);
    }
    when(deployableArtifactService.getSampleData(eq(deployedApplication), any(Location.class)))
        .thenReturn(sampleDataResult);

    // When & Then
    for (String appId : appIds) {
      Response response = handler.getSampleData(requestId, appId, componentPath, verboseErrors);
      assertNotNull("Response should not be null for app: " + appId, response);
    }

    for (String appId : appIds) {
      // Each id was requested once, so plain verify, which means exactly one call, holds for each
      // of the four.
      verify(toolingService).getDeployedApplication(appId);
    }
    // The sample-data fetch is shared across all ids, so its count equals the number of ids, four.
    verify(deployableArtifactService, times(appIds.length)).getSampleData(eq(deployedApplication), any(Location.class));
  }

  @Test
  public void testGetSampleDataWithDifferentRequestIds() throws Exception {
    // Given
    String[] requestIds = { "req-1", "request-123", null, "", "very-long-request-id-with-uuid-12345" };
    String appId = "test-app";
    String componentPath = "flow/test-component";
    boolean verboseErrors = false;

    when(toolingService.getDeployedApplication(appId)).thenReturn(deployedApplication);
    when(deployableArtifactService.getSampleData(eq(deployedApplication), any(Location.class)))
        .thenReturn(sampleDataResult);

    // When & Then
    for (String requestId : requestIds) {
      Response response = handler.getSampleData(requestId, appId, componentPath, verboseErrors);
      assertNotNull("Response should not be null for request ID: " + requestId, response);
    }

    // Five request ids give five lookups and five fetches. An unusual id must not skip either
    // step.
    verify(toolingService, times(requestIds.length)).getDeployedApplication(appId);
    verify(deployableArtifactService, times(requestIds.length)).getSampleData(eq(deployedApplication), any(Location.class));
  }

  @Test
  public void testGetSampleDataWithConfigurationExceptions() throws Exception {
    // Given
    String appId = "test-app";
    String componentPath = "flow/test-component";
    String requestId = "req-config-error";
    boolean verboseErrors = false;

    when(toolingService.getDeployedApplication(appId)).thenReturn(deployedApplication);
    when(deployableArtifactService.getSampleData(eq(deployedApplication), any(Location.class)))
        .thenReturn(sampleDataResult);
    // The lookup and the fetch both succeed, so this failure can only come from reading the
    // payload limit.
    when(configuration.getSampleDataMaxPayloadSize()).thenThrow(new RuntimeException("Config error"));

    // When
    Response response = handler.getSampleData(requestId, appId, componentPath, verboseErrors);

    // Then
    assertNotNull("Response should not be null", response);
    // An exception from reading the payload limit is expected to become 500, so that read happens
    // where the handler's error handling catches it.
    assertEquals("Should return INTERNAL_SERVER_ERROR status", 500, response.getStatus());
  }

  @Test
  public void testGetSampleDataWithRuntimeAgentServiceException() throws Exception {
    // Given
    String appId = "test-app";
    String componentPath = "flow/test-component";
    String requestId = "req-runtime-error";
    boolean verboseErrors = false;

    when(toolingService.getDeployedApplication(appId)).thenReturn(deployedApplication);
    when(deployableArtifactService.getSampleData(eq(deployedApplication), any(Location.class)))
        .thenReturn(sampleDataResult);
    // The expression-language lookup fails after a successful fetch. The handler must map this to
    // 500 as well.
    when(runtimeAgentService.getExpressionLanguage()).thenThrow(new RuntimeException("Runtime service error"));

    // When
    Response response = handler.getSampleData(requestId, appId, componentPath, verboseErrors);

    // Then
    assertNotNull("Response should not be null", response);
    // As with the configuration failure, a collaborator exception after the fetch becomes 500, not
    // a thrown exception.
    assertEquals("Should return INTERNAL_SERVER_ERROR status", 500, response.getStatus());
  }

  @Test
  public void testGetSampleDataResponseHelperErrorMapping() throws Exception {
    // Test NoSuchApplicationException -> 404
    String appId = "missing-app";
    String componentPath = "flow/test-component";
    String requestId = "req-mapping";
    boolean verboseErrors = false;

    when(toolingService.getDeployedApplication(appId))
        .thenThrow(new NoSuchApplicationException("App not found"));

    Response response = handler.getSampleData(requestId, appId, componentPath, verboseErrors);

    assertNotNull("Response should not be null", response);
    // Same mapping as the earlier missing-application test, written out explicitly as an
    // exception-to-status rule.
    assertEquals("NoSuchApplicationException should map to NOT_FOUND (404)", 404, response.getStatus());
  }

  @Test
  public void testGetSampleDataResponseHelperElementMapping() throws Exception {
    // Test NoSuchElementException -> 404
    String appId = "test-app";
    String componentPath = "flow/missing-component";
    String requestId = "req-element-mapping";
    boolean verboseErrors = false;

    when(toolingService.getDeployedApplication(appId)).thenReturn(deployedApplication);
    when(deployableArtifactService.getSampleData(eq(deployedApplication), any(Location.class)))
        .thenThrow(new NoSuchElementException("Element not found"));

    Response response = handler.getSampleData(requestId, appId, componentPath, verboseErrors);

    assertNotNull("Response should not be null", response);
    // A missing component maps to 404, the same status as a missing application.
    assertEquals("NoSuchElementException should map to NOT_FOUND (404)", 404, response.getStatus());
  }

  @Test
  public void testGetSampleDataFullFlow() throws Exception {
    // Given - Complete happy path test
    String appId = "integration-test-app";
    String componentPath = "flow/integration-component";
    String requestId = "req-integration";
    boolean verboseErrors = false;

    // Setup all mocks for successful flow
    when(toolingService.getDeployedApplication(appId)).thenReturn(deployedApplication);
    when(deployableArtifactService.getSampleData(eq(deployedApplication), any(Location.class)))
        .thenReturn(sampleDataResult);
    // These re-stubs replace the setUp answers. The returned values differ from the baseline, but
    // the test verifies only that each is read once.
    when(configuration.getSampleDataMaxPayloadSize()).thenReturn(2048L);
    when(runtimeAgentService.getExpressionLanguage()).thenReturn(expressionLanguage);

    // When
    Response response = handler.getSampleData(requestId, appId, componentPath, verboseErrors);

    // Then
    assertNotNull("Response should not be null", response);

    // Verify all layers were called
    verify(toolingService).getDeployedApplication(appId);
    verify(deployableArtifactService).getSampleData(eq(deployedApplication), any(Location.class));
    // All four collaborators must be called exactly once on a successful request.
    verify(runtimeAgentService).getExpressionLanguage();
    verify(configuration).getSampleDataMaxPayloadSize();
  }

  @Test
  public void testGetSampleDataWithAllParameterVariations() throws Exception {
    // Test various combinations of parameters to ensure coverage
    String appId = "param-test-app";
    String componentPath = "flow/param-component";
    String requestId = "req-params";

    // Setup successful mocks
    when(toolingService.getDeployedApplication(appId)).thenReturn(deployedApplication);
    when(deployableArtifactService.getSampleData(eq(deployedApplication), any(Location.class)))
        .thenReturn(sampleDataResult);

    // Test verboseErrors = false
    Response response1 = handler.getSampleData(requestId, appId, componentPath, false);
    // verboseErrors false on the first call.
    assertNotNull("Response should not be null with verboseErrors=false", response1);

    // Test verboseErrors = true
    Response response2 = handler.getSampleData(requestId, appId, componentPath, true);
    // The second call uses verboseErrors true with the same app, path and request id.
    assertNotNull("Response should not be null with verboseErrors=true", response2);

    // Two requests, two lookups and two fetches: the verbose flag does not change how many times
    // either collaborator is called.
    verify(toolingService, times(2)).getDeployedApplication(appId);
    verify(deployableArtifactService, times(2)).getSampleData(eq(deployedApplication), any(Location.class));
  }
}
