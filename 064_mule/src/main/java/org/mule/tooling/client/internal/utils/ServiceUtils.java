package org.mule.tooling.client.internal.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import com.google.common.util.concurrent.ExecutionError;
import com.google.common.util.concurrent.UncheckedExecutionException;
import org.mule.tooling.client.api.exception.ToolingException;

/**
 * Runs work of the services (often through a cache's loader) so that its callers see the failure itself: the wrappers
 * of caches and executors are taken off, an unchecked failure passes as it is, a checked one comes out as a
 * {@link ToolingException}.
 */
public final class ServiceUtils {

  private ServiceUtils() {}

  public static <T> T executeHandlingException(Callable<T> callable) {
    try {
      return callable.call();
    } catch (ExecutionException | UncheckedExecutionException | ExecutionError e) {
      throw propagate(e.getCause());
    } catch (Exception e) {
      throw propagate(e);
    }
  }

  private static RuntimeException propagate(Throwable failure) {
    if (failure instanceof RuntimeException) {
      return (RuntimeException) failure;
    }
    if (failure instanceof Error) {
      throw (Error) failure;
    }
    return new ToolingException(failure);
  }
}
