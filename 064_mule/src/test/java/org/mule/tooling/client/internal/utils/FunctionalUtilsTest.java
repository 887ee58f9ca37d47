/*
 * Tests for executeHandling, which runs a Callable and returns its result. A ToolingException from
 * the callable escapes unchanged and the handler is skipped, while any other exception goes to the
 * handler, whose return value becomes the result.
 */
package org.mule.tooling.client.internal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.concurrent.Callable;
import java.util.function.Function;

import org.junit.Test;
import org.mule.tooling.client.api.exception.ToolingException;

public class FunctionalUtilsTest {

  @Test
  public void testExecuteHandling_Success() throws Exception {
    // Given
    Callable<String> callable = () -> "Success";
    Function<Exception, String> exceptionHandler = e -> "Handled";

    // When
    String result = FunctionalUtils.executeHandling(callable, exceptionHandler);

    // Then
    assertEquals("Success", result);
  }

  /**
   * The handler would return "Handled", yet the test expects the original ToolingException, so
   * this type must bypass the handler.
   */
  @Test
  public void testExecuteHandling_ToolingException() throws Exception {
    // Given
    Callable<String> callable = mock(Callable.class);
    when(callable.call()).thenThrow(new ToolingException("Tooling error"));
    Function<Exception, String> exceptionHandler = e -> "Handled";

    // When
    try {
      FunctionalUtils.executeHandling(callable, exceptionHandler);
      fail("Expected ToolingException to be thrown");
    } catch (ToolingException e) {
      // Then
      assertEquals("Tooling error", e.getMessage());
    }
  }

  @Test
  public void testExecuteHandling_GenericException() throws Exception {
    // Given
    Callable<String> callable = mock(Callable.class);
    // A plain checked Exception goes to the handler instead of propagating.
    when(callable.call()).thenThrow(new Exception("Generic error"));
    Function<Exception, String> exceptionHandler = e -> "Handled";

    // When
    String result = FunctionalUtils.executeHandling(callable, exceptionHandler);

    // Then
    assertEquals("Handled", result);
  }

}
