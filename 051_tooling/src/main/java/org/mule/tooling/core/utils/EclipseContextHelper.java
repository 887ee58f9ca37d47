package org.mule.tooling.core.utils;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.mule.tooling.core.MuleCorePlugin;

/**
 * Fills the studio's DI context and builds objects from it. Objects are built through their constructor marked
 * with {@code @Inject} (jakarta or javax), or their no-argument one, each parameter taken from the context by its
 * type; then their {@code @Inject} fields are set the same way.
 */
public class EclipseContextHelper {

  private final IEclipseContext context;

  private EclipseContextHelper(IEclipseContext context) {
    this.context = context;
  }

  public static EclipseContextHelper createHelper(IEclipseContext context) {
    return new EclipseContextHelper(context);
  }

  /**
   * The instance bound to the type in the studio context; null when none is (the tooling workspace then builds its
   * default one).
   */
  public static <T> T getFromStudioContext(Class<T> type) {
    return MuleCorePlugin.getContextValue(type).orElse(null);
  }

  /**
   * A new instance of the type, built from the studio context.
   */
  public static <T> T createFromStudioContext(Class<T> type) {
    return createHelper(MuleCorePlugin.getStudioContext()).create(type);
  }

  public <T> void configureInstance(Class<T> type, T instance) {
    context.set(type, instance);
  }

  public <T> T create(Class<T> type) {
    boolean singleton = type.isAnnotationPresent(jakarta.inject.Singleton.class) || type.isAnnotationPresent(javax.inject.Singleton.class);
    if (singleton && context.get(type) != null) {
      return type.cast(context.get(type));
    }
    try {
      Constructor<?> constructor = findConstructor(type);
      constructor.setAccessible(true);
      Class<?>[] parameterTypes = constructor.getParameterTypes();
      Object[] arguments = new Object[parameterTypes.length];
      for (int i = 0; i < parameterTypes.length; i++) {
        arguments[i] = require(parameterTypes[i], type);
      }
      T instance = type.cast(constructor.newInstance(arguments));
      injectFields(type, instance);
      if (singleton) {
        context.set(type, instance);
      }
      return instance;
    } catch (InstantiationException | IllegalAccessException e) {
      throw new IllegalStateException("Cannot create " + type.getName(), e);
    } catch (InvocationTargetException e) {
      throw new IllegalStateException("Cannot create " + type.getName(), e.getCause());
    }
  }

  private Constructor<?> findConstructor(Class<?> type) {
    Constructor<?> noArgs = null;
    for (Constructor<?> constructor : type.getDeclaredConstructors()) {
      if (isInjected(constructor)) {
        return constructor;
      }
      if (constructor.getParameterCount() == 0) {
        noArgs = constructor;
      }
    }
    if (noArgs == null) {
      throw new IllegalStateException(type.getName() + " has neither an @Inject nor a no-argument constructor");
    }
    return noArgs;
  }

  private void injectFields(Class<?> type, Object instance) throws IllegalAccessException {
    for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
      for (Field field : current.getDeclaredFields()) {
        if (isInjected(field) && !Modifier.isStatic(field.getModifiers())) {
          field.setAccessible(true);
          field.set(instance, require(field.getType(), type));
        }
      }
    }
  }

  private Object require(Class<?> dependency, Class<?> requiredBy) {
    Object value = context.get(dependency);
    if (value == null) {
      throw new IllegalStateException("No instance of " + dependency.getName() + " to create " + requiredBy.getName());
    }
    return value;
  }

  private static boolean isInjected(AnnotatedElement element) {
    return element.isAnnotationPresent(jakarta.inject.Inject.class) || element.isAnnotationPresent(javax.inject.Inject.class);
  }
}
