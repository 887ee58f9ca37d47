/*
 * Runs a framework's lifecycle over the objects a FrameworkRegistry holds. start, stop and dispose
 * each call every registered object of the matching lifecycle type, in the registry's registration
 * order. The injector fills @Inject fields from that same registry at the moment inject is called.
 * start and stop share the started flag, so a second start without a stop between them does
 * nothing. The execution class loader is given at construction and can be replaced later.
 */
package org.mule.framework.internal.context;

import java.lang.reflect.Field;

import javax.inject.Inject;

import org.mule.runtime.api.exception.DefaultMuleException;
import org.mule.runtime.api.lifecycle.Disposable;
import org.mule.runtime.api.lifecycle.Startable;
import org.mule.runtime.api.lifecycle.Stoppable;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.core.api.Injector;
import org.mule.runtime.core.api.MuleContext;

/**
 * A framework's context: its registry, the class loader its artifact runs in, and the lifecycle
 * of the registered objects.
 */
public class FrameworkMuleContext implements MuleContext {

  private final FrameworkRegistry registry;
  /**
   * volatile so that a loader set on one thread is seen by the next get on another thread.
   */
  private volatile ClassLoader executionClassLoader;
  /**
   * Written only inside the synchronized start and stop.
   */
  private boolean started;

  public FrameworkMuleContext(FrameworkRegistry registry, ClassLoader executionClassLoader) {
    this.registry = registry;
    this.executionClassLoader = executionClassLoader;
  }

  /**
   * Fills each @Inject field, of the object's class and its superclasses, with the registered
   * object of the field's type.
   */
  @Override
  public Injector getInjector() {
    return new Injector() {

      @Override
      public <T> T inject(T object) throws MuleException {
        // Walks up to Object, so @Inject fields declared in superclasses are filled too.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
          for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Inject.class)) {
              // When several registered objects have the field's type, the one registered first
              // wins; a field with no match keeps its current value.
              Object value = registry.lookupByType(field.getType()).orElse(null);
              if (value != null) {
                try {
                  field.setAccessible(true);
                  field.set(object, value);
                } catch (IllegalAccessException e) {
                  throw new DefaultMuleException(e);
                }
              }
            }
          }
        }
        return object;
      }
    };
  }

  @Override
  public void setExecutionClassLoader(ClassLoader executionClassLoader) {
    this.executionClassLoader = executionClassLoader;
  }

  @Override
  public ClassLoader getExecutionClassLoader() {
    return executionClassLoader;
  }

  @Override
  public void initialise() {
  }

  @Override
  public synchronized void start() throws MuleException {
    if (!started) {
      for (Startable startable : registry.lookupAllByType(Startable.class)) {
        startable.start();
      }
      // Set only after every start call has returned: if one throws, started stays false, and a
      // later start calls start again on the objects already started.
      started = true;
    }
  }

  @Override
  public synchronized void stop() throws MuleException {
    if (started) {
      for (Stoppable stoppable : registry.lookupAllByType(Stoppable.class)) {
        stoppable.stop();
      }
      started = false;
    }
  }

  @Override
  public void dispose() {
    // Not tied to started, so dispose neither stops the objects first nor guards against being
    // called twice.
    for (Disposable disposable : registry.lookupAllByType(Disposable.class)) {
      disposable.dispose();
    }
  }

  public boolean isStarted() {
    return started;
  }
}
