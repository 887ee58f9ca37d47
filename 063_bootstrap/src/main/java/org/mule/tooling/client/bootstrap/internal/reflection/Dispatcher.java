/*
 * Calls methods on a target object that lives behind a separate class loader, running each call on
 * a thread from the supplied executor. `dispatchRemoteMethod` packs a method name, parameter class
 * names and string arguments into one call of the target's `invokeMethod`. `invoke` submits a
 * `ToolingCallable`, which copies the caller's MDC map into the target side, switches the context
 * class loader and resets that thread state afterwards. The caller waits on the result with an
 * optional millisecond timeout. Exceptions from selected packages are serialized and read back
 * through this class's own loader, so the caller receives its own exception types.
 * `newReflectionInvoker` reuses the loader and executor for another target.
 */
package org.mule.tooling.client.bootstrap.internal.reflection;

import com.google.common.base.Throwables;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

import org.apache.commons.io.input.ClassLoaderObjectInputStream;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.SerializationException;
import org.apache.commons.lang3.SerializationUtils;
import org.mule.tooling.client.api.exception.ToolingException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public final class Dispatcher {

  /**
   * The target must expose exactly one public method with this name. The constructor resolves it
   * through `findMethod`, which throws `IllegalStateException` otherwise.
   */
  private static final String DISPATCH_METHOD_NAME = "invokeMethod";
  private static final String IS_FEATURE_ENABLED_NAME = "isFeatureEnabled";
  /**
   * Compared with `startsWith` against the failing cause's package name. Exceptions from any other
   * package are rethrown unchanged, without a serialization round trip.
   */
  private static final List<String> DESERIALIZED_PACKAGES = Arrays.asList("org.mule.tooling", "org.mule.maven");

  private static Logger LOGGER = LoggerFactory.getLogger(Dispatcher.class);

  private Object target;
  private Method dispatchMethod;
  private ClassLoader classLoader;
  private ExecutorService executorService;
  /**
   * Stays null when xmlbeans' `ThreadLocalUtil` cannot be loaded from `classLoader`. The callable
   * then skips thread-local clearing.
   */
  private Method clearAllThreadLocalsMethod;

  public Dispatcher(Object target, ClassLoader classLoader, ExecutorService executorService) {
    Objects.requireNonNull(target, "target cannot be null");
    Objects.requireNonNull(classLoader, "classLoader cannot be null");
    Objects.requireNonNull(executorService, "executorService cannot be null");
    this.target = target;
    this.dispatchMethod = findMethod(DISPATCH_METHOD_NAME);
    // Turns off Java language access checks for reflective calls to the dispatch method.
    this.dispatchMethod.setAccessible(true);
    this.classLoader = classLoader;
    this.executorService = executorService;
    try {
      // Looked up through the tooling loader, not this class's loader. If the class is absent,
      // construction still succeeds.
      this.clearAllThreadLocalsMethod =
          classLoader.loadClass("org.apache.xmlbeans.ThreadLocalUtil").getMethod("clearAllThreadLocals");
    } catch (ClassNotFoundException | NoSuchMethodException e) {
      // xmlbeans thread local clearing is not available
    }
  }

  /**
   * Used to wrap objects returned by remote calls. The new dispatcher shares `classLoader` and
   * `executorService`. Its constructor also resolves `invokeMethod` on the new target, so that
   * target needs one too.
   */
  public Dispatcher newReflectionInvoker(Object target) {
    return new Dispatcher(target, classLoader, executorService);
  }

  /**
   * `timeout` is in milliseconds, and -1 waits indefinitely. The result is whatever the invoked
   * method returned. Failures reach the caller as unchecked exceptions.
   */
  public Object invoke(Method method, long timeout, Object[] args) {
    if (LOGGER.isTraceEnabled()) {
      LOGGER.trace(String.format("Dispatching method '%s' on '%s' (timeout=%ss)", method, target.getClass(), timeout));
    }
    // The MDC is captured on the caller thread because the executor thread does not share it. A
    // null map becomes an empty one.
    Map<String, String> copyOfContextMap = ObjectUtils.defaultIfNull(MDC.getCopyOfContextMap(), Collections.emptyMap());
    final Future<?> future = executorService.submit(new ToolingCallable(method, args, copyOfContextMap));
    try {
      if (timeout != -1) {
        return future.get(timeout, TimeUnit.MILLISECONDS);
      } else {
        return future.get();
      }
    } catch (TimeoutException e) {
      // `cancel(true)` interrupts the worker if it is still running, so the pool thread is not
      // held by an abandoned call.
      future.cancel(true);
      throw new org.mule.tooling.client.api.exception.TimeoutException(String.format("Couldn't resolve the operation in the the expected time frame (%sms)", timeout), e);
    } catch (ExecutionException e) {
      if (LOGGER.isTraceEnabled()) {
        LOGGER.trace(String.format("Error response from method %s dispatched on Tooling Client was: %s", method,
                                   e.getCause().getMessage()),
                     e);
      }
      // The cause is what `call()` threw: the target's own `RuntimeException`, or an
      // `IllegalStateException` wrapper from `java.lang`, which is rethrown directly. For example,
      // a cause in `org.mule.tooling.client.api.exception` matches the `org.mule.tooling` prefix
      // and is round-tripped.
      if (!isDeserializedException(e.getCause().getClass().getPackage().getName())) {
        throw Throwables.propagate(e.getCause());
      }
      final Throwable deserializedException;
      try {
        // Written with the throwing side's classes and read back resolving classes through
        // `Dispatcher`'s own loader. The rethrown instance is then of a class the caller can catch
        // by type.
        deserializedException = (Throwable) deserialize(new ByteArrayInputStream(SerializationUtils.serialize(e.getCause())), getClass().getClassLoader());
      } catch (Exception serializationException) {
        LOGGER.error("Error while trying to deserialize exception", serializationException);
        // Reached when a class is missing or incompatible on this side. The original cause is kept
        // so the remote error is not lost.
        throw new ToolingException("Internal error, an incompatible exception was thrown and cannot be deserialized with this version of the API",
                                   e.getCause());
      }
      // `propagate` rethrows a `RuntimeException` or `Error` as is and wraps anything checked in a
      // `RuntimeException`.
      throw Throwables.propagate(deserializedException);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  private static boolean isDeserializedException(final String packageName) {
    return DESERIALIZED_PACKAGES.stream().anyMatch(deserializedPackage -> packageName.startsWith(deserializedPackage));
  }

  /**
   * Zero-argument form: no timeout, and both arrays are sent empty.
   */
  public Object dispatchRemoteMethod(String targetMethodName) {
    return dispatchRemoteMethod(targetMethodName, -1, null, null);
  }

  public Object dispatchRemoteMethod(String targetMethodName, List<Class> classes, List<String> args) {
    return dispatchRemoteMethod(targetMethodName, -1, classes, args);
  }

  /**
   * The target receives three arguments, `[name, String[] classNames, String[] args]`, with class
   * names and args paired by position. For example, `toXml` with one request yields `["toXml",
   * ["...XmlArtifactSerializationRequest"], [serializedRequest]]`.
   */
  public Object dispatchRemoteMethod(String targetMethodName, long timeout, List<Class> classes, List<String> args) {
    List<Object> arguments = new ArrayList<>();
    arguments.add(targetMethodName);
    addArrayArgument(classes, (clazz) -> clazz.getName(), arguments);
    addArrayArgument(args, (arg) -> arg, arguments);
    if (LOGGER.isTraceEnabled()) {
      LOGGER.trace(String.format("Dispatching method '%s' on '%s' (timeout=%ss)", targetMethodName, target.getClass(), timeout));
    }
    return invoke(dispatchMethod, timeout, arguments.toArray());
  }

  /**
   * A null and an empty list both add an empty `String[]`, so the argument array always has the
   * same shape.
   */
  private <T> void addArrayArgument(List<T> args, Function<T, String> function, List<Object> target) {
    if (args != null && args.size() > 0) {
      target.add(args.stream()
          .map(argument -> function.apply(argument))
          .toArray(String[]::new));
    } else {
      target.add(new String[] {});
    }
  }

  /**
   * Only public methods, including inherited ones, are searched. Overloads sharing the name count
   * as duplicates and are rejected.
   */
  public Method findMethod(String methodName) {
    List<Method> methodsFound = new ArrayList<>();
    Method[] methods = target.getClass().getMethods();
    for (Method method : methods) {
      if (method.getName().equals(methodName)) {
        methodsFound.add(method);
      }
    }
    if (methodsFound.isEmpty()) {
      throw new IllegalStateException(new NoSuchMethodException(String.format("Method '%s' not found on %s", methodName,
                                                                              target.getClass())));
    } else if (methodsFound.size() > 1) {
      throw new IllegalStateException(String.format("%s has more than one %s method", target.getClass(), methodName));
    } else {
      return methodsFound.get(0);
    }
  }

  /**
   * Resolves every class of the stream through `cl` instead of the default lookup. Every read
   * failure becomes a `SerializationException`, and a failure to close is ignored.
   */
  public static Object deserialize(InputStream inputStream, ClassLoader cl) {
    if (inputStream == null) {
      throw new IllegalArgumentException("The InputStream must not be null");
    }
    if (cl == null) {
      throw new IllegalArgumentException("The ClassLoader must not be null");
    }
    ObjectInputStream in = null;
    try {
      // stream closed in the finally
      in = new ClassLoaderObjectInputStream(cl, inputStream);
      return in.readObject();

    } catch (ClassNotFoundException ex) {
      throw new SerializationException(ex);
    } catch (IOException ex) {
      throw new SerializationException(ex);
    } catch (Exception ex) {
      throw new SerializationException(ex);
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException ex) {// NOPMD
        // ignore close exception
      }
    }
  }

  /**
   * Asks the target, through the executor like any other call, whether it supports `methodName`
   * with the given parameter class names. The method is looked up again on each call.
   */
  public boolean isFeatureEnabled(String methodName, String[] classes) {
    Method isFeatureEnabledMethod = findMethod(IS_FEATURE_ENABLED_NAME);
    isFeatureEnabledMethod.setAccessible(true);
    return (boolean) invoke(isFeatureEnabledMethod, -1L, new Object[] {methodName, classes});
  }

  /**
   * Calls the public no-argument `get()` of the given object, not of this dispatcher's target. It
   * runs on the current thread, bypassing the executor, context loader and MDC handling. Any
   * failure is wrapped in a `RuntimeException`.
   */
  public Object invokeGetOnFeature(Object target) {
    try {
      Method getMethod = target.getClass().getMethod("get");
      return getMethod.invoke(target);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Runs on an executor thread and reads the outer dispatcher's `target`, `classLoader` and
   * `clearAllThreadLocalsMethod`.
   */
  private class ToolingCallable implements Callable<Object> {

    private final Method method;
    private final Object[] args;
    private final Map<String, String> copyOfContextMap;

    public ToolingCallable(Method method, Object[] args, Map<String, String> copyOfContextMap) {
      this.method = method;
      this.args = args;
      this.copyOfContextMap = copyOfContextMap;
    }

    @Override
    public Object call() throws Exception {
      // Saved so the `finally` block can hand the pool thread back with its previous loader.
      final ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
      try {
        // Loading `MDC` by name through `classLoader` yields the MDC class that code in the target
        // sees. The map is therefore set on the copy the target logs with.
        Class<?> mdcClazz = classLoader.loadClass(MDC.class.getName());
        Method setContextMap = mdcClazz.getMethod("setContextMap", Map.class);
        setContextMap.invoke(null, copyOfContextMap);
        Thread.currentThread().setContextClassLoader(classLoader);
        return method.invoke(target, args);
      } catch (InvocationTargetException e) {
        if (LOGGER.isTraceEnabled()) {
          LOGGER.trace(String.format("Error while calling method '%s' on '%s', error: %s", method, target.getClass(),
                                     e.getCause().getMessage()));
        }
        final Throwable cause = e.getCause();
        // Unchecked causes pass through unchanged so `invoke` can inspect their package. Checked
        // causes are wrapped in `IllegalStateException`.
        if (cause instanceof RuntimeException) {
          throw (RuntimeException) cause;
        } else {
          throw new IllegalStateException(cause);
        }
      } catch (Throwable t) {
        // Also catches reflective failures while setting the MDC or calling the method itself.
        throw new IllegalStateException(t);
      } finally {
        Thread.currentThread().setContextClassLoader(contextClassLoader);
        // Pool threads are reused, so per-call logging context and thread-locals are reset before
        // the thread takes another task.
        MDC.clear();
        if (clearAllThreadLocalsMethod != null) {
          clearAllThreadLocalsMethod.invoke(null);
        }
      }
    }
  }
}
