/*
 * Runs caller code so that any Exception is logged through PlatformPlugin instead of reaching the
 * caller. The void form reports its outcome as an IStatus, and the value form hands back a
 * caller-chosen default.
 */
package org.mule.tooling.platform.utils;

import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.platform.PlatformPlugin;

public class SafeRunner {

  @FunctionalInterface
  public interface VoidCallable {

    void call() throws Exception;
  }

  public static IStatus exec(VoidCallable runnable, String operationDescription) {
    try {
      runnable.call();
    } catch (Exception e) {
      handleException(operationDescription, e);
      // The caller gets an error status that carries the exception, and OK_STATUS only when call()
      // returns normally.
      return PlatformPlugin.createErrorStatus("Error while doing " + operationDescription, e);
    }
    return Status.OK_STATUS;
  }

  public static <T> T exec(Callable<T> call, T defaultReturn, String operationDescription) {
    try {
      return call.call();
    } catch (Exception e) {
      handleException(operationDescription, e);
    }
    // This is reached only after a failure, so the default stands in for any result.
    return defaultReturn;
  }

  protected static void handleException(String operationDescription, Exception e) {
    PlatformPlugin.logError("Error while '" + operationDescription + "'", e);
  }

  protected static void handleException(Exception e) {
    PlatformPlugin.logError("Unexpected error.", e);
  }

}
