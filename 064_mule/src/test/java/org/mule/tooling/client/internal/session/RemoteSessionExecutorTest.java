/*
 * Exercises RemoteSessionExecutor.withRemoteDeclarationSession against a mocked session provider
 * and a mocked deployment. Each test stubs the provider to return a deployment. It then sets that
 * deployment's success flag and either its id or its exception, and passes a pair of callbacks.
 * The tests pin the routing rules: a successful deployment's id goes to the success callback, and
 * a ValidationException goes to the error callback unchanged. Any other failure must surface as a
 * thrown ToolingException, and the error callback's value is not returned. The callbacks are
 * generic, so several tests check that whatever they return, including null, comes straight back
 * to the caller.
 */
package org.mule.tooling.client.internal.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.function.Function;

import javax.validation.ValidationException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.internal.session.factory.RemoteDeclarationSessionDeployment;
import org.mule.tooling.client.internal.session.factory.RemoteDeclarationSessionProvider;

@RunWith(MockitoJUnitRunner.class)
public class RemoteSessionExecutorTest {

  @Mock
  private RemoteDeclarationSessionProvider mockSessionProvider;

  @Mock
  private RemoteDeclarationSessionDeployment mockDeployment;

  /**
   * Built anew before every test around the freshly injected provider mock, so no executor state
   * carries over between tests.
   */
  private RemoteSessionExecutor executor;

  @Before
  public void setUp() {
    executor = new RemoteSessionExecutor(mockSessionProvider);
  }

  /**
   * Only checks that construction with a mock provider completes; no provider method is stubbed or
   * expected.
   */
  @Test
  public void testConstructorWithValidProvider() {
    // Given
    RemoteDeclarationSessionProvider provider = mock(RemoteDeclarationSessionProvider.class);

    // When
    RemoteSessionExecutor newExecutor = new RemoteSessionExecutor(provider);

    // Then
    assertNotNull("Executor should not be null", newExecutor);
  }

  @Test
  public void testWithRemoteDeclarationSessionSuccess() {
    // Given
    String sessionId = "session-123";
    String expectedResult = "success-result";

    // Success path: the provider's deployment reports success and exposes an id, the only input
    // the success callback receives.
    when(mockSessionProvider.getRemoteDeclarationSession()).thenReturn(mockDeployment);
    when(mockDeployment.isSuccess()).thenReturn(true);
    when(mockDeployment.getId()).thenReturn(sessionId);

    // The assertion inside the callback runs only when the executor invokes it. An AssertionError
    // thrown there propagates out of the call and fails the test.
    Function<String, String> onSuccess = id -> {
      assertEquals("Session ID should match", sessionId, id);
      return expectedResult;
    };
    // Returns a value distinct from the success result, so a wrong dispatch to the error path
    // shows up as a mismatched result.
    Function<Exception, String> onError = ex -> "error-result";

    // When
    String result = executor.withRemoteDeclarationSession(onSuccess, onError);

    // Then
    assertEquals("Should return success result", expectedResult, result);
  }

  @Test
  public void testWithRemoteDeclarationSessionWithValidationException() {
    // Given
    ValidationException validationException = new ValidationException("Validation failed");
    String expectedErrorResult = "validation-error-result";

    when(mockSessionProvider.getRemoteDeclarationSession()).thenReturn(mockDeployment);
    // Failure path: isSuccess is false, so the executor must read getException and decide how to
    // route it by its type.
    when(mockDeployment.isSuccess()).thenReturn(false);
    when(mockDeployment.getException()).thenReturn(validationException);

    Function<String, String> onSuccess = id -> "success-result";
    // assertSame proves the executor forwards the deployment's own exception instance, not a
    // wrapper or a copy.
    Function<Exception, String> onError = ex -> {
      assertSame("Exception should be the validation exception", validationException, ex);
      return expectedErrorResult;
    };

    // When
    String result = executor.withRemoteDeclarationSession(onSuccess, onError);

    // Then
    assertEquals("Should return error result", expectedErrorResult, result);
  }

  /**
   * A ToolingException reported by the deployment must escape the call instead of reaching
   * onError. The test passes as long as some ToolingException is thrown, whether the same instance
   * or a new one.
   */
  @Test(expected = ToolingException.class)
  public void testWithRemoteDeclarationSessionWithToolingException() {
    // Given
    ToolingException toolingException = new ToolingException("Tooling error");

    when(mockSessionProvider.getRemoteDeclarationSession()).thenReturn(mockDeployment);
    when(mockDeployment.isSuccess()).thenReturn(false);
    when(mockDeployment.getException()).thenReturn(toolingException);

    Function<String, String> onSuccess = id -> "success-result";
    Function<Exception, String> onError = ex -> "error-result";

    // When
    executor.withRemoteDeclarationSession(onSuccess, onError);

    // Then - Exception should be thrown
  }

  /**
   * A plain RuntimeException from the deployment must come out as a ToolingException, and the
   * error callback's "error-result" is never returned.
   */
  @Test(expected = ToolingException.class)
  public void testWithRemoteDeclarationSessionWithGenericException() {
    // Given
    RuntimeException genericException = new RuntimeException("Generic error");

    when(mockSessionProvider.getRemoteDeclarationSession()).thenReturn(mockDeployment);
    when(mockDeployment.isSuccess()).thenReturn(false);
    when(mockDeployment.getException()).thenReturn(genericException);

    Function<String, String> onSuccess = id -> "success-result";
    Function<Exception, String> onError = ex -> "error-result";

    // When
    executor.withRemoteDeclarationSession(onSuccess, onError);

    // Then - ToolingException should be thrown
  }

  /**
   * Same setup as the previous test, but it catches the exception so it can also require a
   * non-null message on the ToolingException.
   */
  @Test
  public void testWithRemoteDeclarationSessionVerifyToolingExceptionWrapping() {
    // Given
    RuntimeException originalException = new RuntimeException("Original error");

    when(mockSessionProvider.getRemoteDeclarationSession()).thenReturn(mockDeployment);
    when(mockDeployment.isSuccess()).thenReturn(false);
    when(mockDeployment.getException()).thenReturn(originalException);

    Function<String, String> onSuccess = id -> "success-result";
    Function<Exception, String> onError = ex -> "error-result";

    // When & Then
    try {
      executor.withRemoteDeclarationSession(onSuccess, onError);
      // Reached only if the call returns normally, which turns a swallowed failure into a test
      // failure.
      fail("Should have thrown ToolingException");
    } catch (ToolingException e) {
      assertTrue("Should be a ToolingException", e instanceof ToolingException);
      assertNotNull("Exception should have a message", e.getMessage());
    }
  }

  @Test
  public void testWithRemoteDeclarationSessionDifferentReturnTypes() {
    // Given
    String sessionId = "session-456";
    // The executor's result type follows the callbacks, here Integer, so the boxed 42 from
    // onSuccess must come back equal.
    Integer expectedResult = 42;

    when(mockSessionProvider.getRemoteDeclarationSession()).thenReturn(mockDeployment);
    when(mockDeployment.isSuccess()).thenReturn(true);
    when(mockDeployment.getId()).thenReturn(sessionId);

    Function<String, Integer> onSuccess = id -> expectedResult;
    Function<Exception, Integer> onError = ex -> -1;

    // When
    Integer result = executor.withRemoteDeclarationSession(onSuccess, onError);

    // Then
    assertEquals("Should return integer result", expectedResult, result);
  }

  @Test
  public void testWithRemoteDeclarationSessionNullReturn() {
    // Given
    String sessionId = "session-null";

    when(mockSessionProvider.getRemoteDeclarationSession()).thenReturn(mockDeployment);
    when(mockDeployment.isSuccess()).thenReturn(true);
    when(mockDeployment.getId()).thenReturn(sessionId);

    // A null from the success callback must be returned as null rather than treated as a failure
    // and routed to onError.
    Function<String, String> onSuccess = id -> null;
    Function<Exception, String> onError = ex -> "error";

    // When
    String result = executor.withRemoteDeclarationSession(onSuccess, onError);

    // Then
    assertEquals("Should handle null return", null, result);
  }

  @Test
  public void testWithRemoteDeclarationSessionComplexErrorHandling() {
    // Given
    ValidationException validationException = new ValidationException("Complex validation error");
    // Evaluates to "Processed error: Complex validation error", tying the expected value to the
    // stubbed exception's message.
    String errorMessage = "Processed error: " + validationException.getMessage();

    when(mockSessionProvider.getRemoteDeclarationSession()).thenReturn(mockDeployment);
    when(mockDeployment.isSuccess()).thenReturn(false);
    when(mockDeployment.getException()).thenReturn(validationException);

    Function<String, String> onSuccess = id -> "success";
    Function<Exception, String> onError = ex -> {
      assertTrue("Should be ValidationException", ex instanceof ValidationException);
      return errorMessage;
    };

    // When
    String result = executor.withRemoteDeclarationSession(onSuccess, onError);

    // Then
    assertEquals("Should return processed error message", errorMessage, result);
  }

  /**
   * Two calls in a row must each ask the provider for a deployment and use that deployment's own
   * id.
   */
  @Test
  public void testWithRemoteDeclarationSessionMultipleSuccessfulCalls() {
    // Given
    String sessionId1 = "session-1";
    String sessionId2 = "session-2";

    RemoteDeclarationSessionDeployment deployment1 = mock(RemoteDeclarationSessionDeployment.class);
    RemoteDeclarationSessionDeployment deployment2 = mock(RemoteDeclarationSessionDeployment.class);

    when(deployment1.isSuccess()).thenReturn(true);
    when(deployment1.getId()).thenReturn(sessionId1);
    when(deployment2.isSuccess()).thenReturn(true);
    when(deployment2.getId()).thenReturn(sessionId2);

    // The chained thenReturn yields deployment1 on the first request and deployment2 on every
    // later one. The results are therefore "result-session-1" and then "result-session-2". Reusing
    // the first deployment would make the second call give "result-session-1" and fail.
    when(mockSessionProvider.getRemoteDeclarationSession()).thenReturn(deployment1).thenReturn(deployment2);

    Function<String, String> onSuccess = id -> "result-" + id;
    Function<Exception, String> onError = ex -> "error";

    // When
    String result1 = executor.withRemoteDeclarationSession(onSuccess, onError);
    String result2 = executor.withRemoteDeclarationSession(onSuccess, onError);

    // Then
    assertEquals("First call should return first result", "result-" + sessionId1, result1);
    assertEquals("Second call should return second result", "result-" + sessionId2, result2);
  }

  @Test
  public void testWithRemoteDeclarationSessionBooleanReturnType() {
    // Given
    String sessionId = "session-bool";

    when(mockSessionProvider.getRemoteDeclarationSession()).thenReturn(mockDeployment);
    when(mockDeployment.isSuccess()).thenReturn(true);
    when(mockDeployment.getId()).thenReturn(sessionId);

    // "session-bool" contains "bool", so the success path yields true while the error path would
    // give false.
    Function<String, Boolean> onSuccess = id -> id.contains("bool");
    Function<Exception, Boolean> onError = ex -> false;

    // When
    Boolean result = executor.withRemoteDeclarationSession(onSuccess, onError);

    // Then
    assertTrue("Should return true based on session ID", result);
  }

  @Test
  public void testWithRemoteDeclarationSessionCustomObjectReturnType() {
    // Given
    String sessionId = "session-custom";
    CustomResult expectedResult = new CustomResult("custom", 123);

    when(mockSessionProvider.getRemoteDeclarationSession()).thenReturn(mockDeployment);
    when(mockDeployment.isSuccess()).thenReturn(true);
    when(mockDeployment.getId()).thenReturn(sessionId);

    // The assertSame below requires the exact instance returned by onSuccess. CustomResult has no
    // equals override, so identity is the only comparison available anyway.
    Function<String, CustomResult> onSuccess = id -> expectedResult;
    Function<Exception, CustomResult> onError = ex -> new CustomResult("error", -1);

    // When
    CustomResult result = executor.withRemoteDeclarationSession(onSuccess, onError);

    // Then
    assertSame("Should return the custom result object", expectedResult, result);
  }

  /**
   * Confirms that a ValidationException is routed to onError and not to the rethrow path that the
   * other exception types take.
   */
  @Test
  public void testWithRemoteDeclarationSessionExceptionHandlingPriority() {
    // Given
    ValidationException validationException = new ValidationException("Validation error");

    when(mockSessionProvider.getRemoteDeclarationSession()).thenReturn(mockDeployment);
    when(mockDeployment.isSuccess()).thenReturn(false);
    when(mockDeployment.getException()).thenReturn(validationException);

    Function<String, String> onSuccess = id -> "success";
    Function<Exception, String> onError = ex -> {
      assertTrue("Should receive ValidationException", ex instanceof ValidationException);
      return "validation-handled";
    };

    // When
    String result = executor.withRemoteDeclarationSession(onSuccess, onError);

    // Then
    assertEquals("Should handle ValidationException specifically", "validation-handled", result);
  }

  // Helper class for testing
  private static class CustomResult {

    /**
     * Immutable pair used only as an opaque return value; the tests compare its identity, not its
     * contents.
     */
    private final String name;
    private final int value;

    public CustomResult(String name, int value) {
      this.name = name;
      this.value = value;
    }

    public String getName() {
      return name;
    }

    public int getValue() {
      return value;
    }
  }
}
