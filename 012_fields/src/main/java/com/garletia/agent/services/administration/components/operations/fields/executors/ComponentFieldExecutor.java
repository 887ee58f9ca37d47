package com.garletia.agent.services.administration.components.operations.fields.executors;

import com.garletia.agent.configuration.Configurable;
import com.garletia.agent.configuration.RequiresRestart;
import com.garletia.agent.services.administration.exception.FieldExecutorException;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads and writes one configurable field of a running agent component, and calls the methods its
 * annotations name for updating, deleting and restarting.
 */
public class ComponentFieldExecutor {

  private final Object component;
  private final Field field;

  public ComponentFieldExecutor(Object component, Field field) {
    this.component = component;
    this.field = field;
    field.setAccessible(true);
  }

  public Object getFieldValue() throws FieldExecutorException {
    try {
      return field.get(component);
    } catch (IllegalAccessException e) {
      throw new FieldExecutorException("Cannot read " + field.getName(), e);
    }
  }

  /**
   * An array is copied into an array of the field's own element type.
   */
  public void setFieldValue(Object value) throws FieldExecutorException {
    try {
      Class<?> type = field.getType();
      if (value != null && type.isArray() && value.getClass().isArray() && !type.isInstance(value)) {
        int length = Array.getLength(value);
        Object typed = Array.newInstance(type.getComponentType(), length);
        for (int i = 0; i < length; i++) {
          Array.set(typed, i, Array.get(value, i));
        }
        value = typed;
      }
      field.set(component, value);
    } catch (IllegalAccessException | IllegalArgumentException e) {
      throw new FieldExecutorException("Cannot set " + field.getName() + ": " + e.getMessage(), e);
    }
  }

  /**
   * @return whether the field names an update method, which then took the value
   */
  public boolean invokeUpdateMethodIfNeeded(Object value) throws FieldExecutorException {
    return invokeIfNamed(field.getAnnotation(Configurable.class).update(), value);
  }

  /**
   * @return whether the field names a delete method, which then took the value
   */
  public boolean invokeDeleteMethodIfNeeded(Object value) throws FieldExecutorException {
    return invokeIfNamed(field.getAnnotation(Configurable.class).delete(), value);
  }

  /**
   * Runs the stop and start methods that the field's {@link RequiresRestart} names; the start method
   * takes the field's value when it has a parameter.
   */
  public void restartIfNeeded() throws FieldExecutorException {
    RequiresRestart restart = field.getAnnotation(RequiresRestart.class);
    if (restart != null) {
      invoke(restart.stop(), null);
      invoke(restart.start(), getFieldValue());
    }
  }

  private boolean invokeIfNamed(String methodName, Object value) throws FieldExecutorException {
    if (methodName == null || methodName.isEmpty()) {
      return false;
    }
    invoke(methodName, value);
    return true;
  }

  private void invoke(String methodName, Object value) throws FieldExecutorException {
    for (Class<?> type = component.getClass(); type != null; type = type.getSuperclass()) {
      for (Method method : type.getDeclaredMethods()) {
        if (method.getName().equals(methodName) && method.getParameterCount() <= 1) {
          method.setAccessible(true);
          try {
            if (method.getParameterCount() == 1) {
              method.invoke(component, value);
            } else {
              method.invoke(component);
            }
            return;
          } catch (IllegalAccessException e) {
            throw new FieldExecutorException("Cannot call " + methodName, e);
          } catch (InvocationTargetException e) {
            throw new FieldExecutorException(methodName + " failed: " + e.getCause().getMessage(), e.getCause());
          }
        }
      }
    }
    throw new FieldExecutorException("No method " + methodName + " in " + component.getClass().getName());
  }
}
