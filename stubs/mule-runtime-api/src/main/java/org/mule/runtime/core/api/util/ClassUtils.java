// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.core.api.util;

import org.mule.runtime.api.exception.MuleRuntimeException;

import java.util.concurrent.Callable;

public final class ClassUtils {

  private ClassUtils() {}

  public static String getClassName(Class<?> clazz) {
    return clazz == null ? null : clazz.getName();
  }

  /**
   * Runs the task with the given loader as the thread's context class loader, restoring the previous
   * one after.
   */
  public static <T> T withContextClassLoader(ClassLoader classLoader, Callable<T> callable) {
    Thread thread = Thread.currentThread();
    ClassLoader previous = thread.getContextClassLoader();
    thread.setContextClassLoader(classLoader);
    try {
      return callable.call();
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new MuleRuntimeException(e);
    } finally {
      thread.setContextClassLoader(previous);
    }
  }

  public static void withContextClassLoader(ClassLoader classLoader, Runnable runnable) {
    withContextClassLoader(classLoader, () -> {
      runnable.run();
      return null;
    });
  }
}
